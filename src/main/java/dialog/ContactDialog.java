package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * A question with a positive button of the given text and, when showCancel, a cancel button.
 * The listener gets the dialog's which and whether the answer was positive.
 */
public class ContactDialog extends AlertDialog {

    public interface OnContactListener {
        void onContactResult(int which, boolean positive);
    }

    public ContactDialog(Context context, String title, String message, boolean showCancel, String positiveText,
                         final int which, final OnContactListener listener) {
        super(context);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        setMessage(message);
        setButton(BUTTON_POSITIVE, positiveText, (dialog, button) -> listener.onContactResult(which, true));
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, "取消", (dialog, button) -> listener.onContactResult(which, false));
        }
    }
}
