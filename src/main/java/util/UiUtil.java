/*
 * Small UI helpers: a check for whether WeChat is installed, and a short toast from a string
 * resource.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class UiUtil {

    public static boolean isWeChatInstalled(Context context) {
        try {
            // A NameNotFoundException from the lookup means the package is absent; flag 0 asks for
            // no extra package details.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
