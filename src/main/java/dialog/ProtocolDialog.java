/*
 * An agreement dialog that cannot be cancelled; its two buttons report agree or decline to the
 * listener.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Asks for agreement to the user agreement and privacy policy before first use.
 */
public class ProtocolDialog extends AlertDialog {

    public interface ProtocolDialogListener {
        void onAgree();

        void onCancel();
    }

    public ProtocolDialog(Context context) {
        super(context);
        setTitle("用户协议和隐私政策");
        setMessage("请阅读并同意《用户协议》和《隐私条款》。同意后我们才会开启崩溃统计等服务。");
        // Back presses and outside taps cannot close it, so only the buttons end it.
        setCancelable(false);
    }

    /**
     * The buttons are created here, so the dialog has none until this is called.
     */
    public void setProtocolDialogListener(ProtocolDialogListener listener) {
        setButton(BUTTON_POSITIVE, "同意", (dialog, which) -> listener.onAgree());
        setButton(BUTTON_NEGATIVE, "不同意", (dialog, which) -> listener.onCancel());
    }
}
