/*
 * A single Robolectric test that launches whatever activity the manifest marks as the launcher. It
 * gives background replies time to arrive, then prints every visible non-empty text on the screen
 * and in any showing dialog. Finally it renders the window into a PNG file.
 */
package com.selrivia.airenzi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start command: the app under Robolectric, its server stand-in on this machine,
 * the launcher activity the manifest names; prints the texts on the screen and saves
 * target/screen.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent only names the class, but buildActivity needs a Class, so the class is
        // loaded by name and checked to be an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> true);
        // Gives requests started during setup half a second on their background threads.
        Thread.sleep(500);
        waitFor(() -> true);
        System.out.println("== " + launcher.getSimpleName() + " (server " + server.getPort() + ") ==");
        print(activity.getWindow().getDecorView(), "");
        // A dialog has its own window, so it is not inside the activity's decor view and is
        // printed separately while showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView(), "");
        }
        View root = activity.getWindow().getDecorView();
        // Math.max keeps both sizes at least 1, because createBitmap rejects a zero width or
        // height when the view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat, depth-first list.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
