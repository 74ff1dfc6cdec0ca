/*
 * A one-button alert dialog. The button exists only after setButtonListener is called, and
 * AlertDialog dismisses the dialog once the listener has run.
 */
package widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with one button that tells its listener.
 */
public class MessageDialog extends AlertDialog {

    public interface OnButtonClickListener {
        void onClick();
    }

    public MessageDialog(Context context) {
        super(context);
    }

    public void setButtonListener(OnButtonClickListener listener) {
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> listener.onClick());
    }
}
