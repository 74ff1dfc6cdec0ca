/*
 * Builds an alert dialog lazily: the setters only store text, icon and button mode, and show
 * applies them just before the dialog appears. After super.show, each button view gets its own
 * click listener, which replaces AlertDialog's default handling. A click therefore calls the
 * listener and leaves the dialog open.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A hint with a confirm button and, unless single, a cancel button. The buttons only tell the
 * listener; the caller decides whether the dialog goes away.
 */
public class HintDialog extends AlertDialog {

    public interface HintDialogListener {
        void onConfirm();

        void onCancel();
    }

    private String titleText = "提示";
    private String messageText = "";
    private String confirmText = "确定";
    private String cancelText = "取消";
    /**
     * When true, show creates no cancel button, so no click ever calls onCancel.
     */
    private boolean singleButton;
    /**
     * Zero means no icon; show sets an icon only when this is non-zero.
     */
    private int iconResId;
    private HintDialogListener listener;

    public HintDialog(Context context) {
        super(context);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setHintDialogListener(HintDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        setTitle(titleText);
        setMessage(messageText);
        if (iconResId != 0) {
            setIcon(iconResId);
        }
        // The null listeners only create the buttons. Their views exist only after super.show, so
        // the real handlers are attached below.
        setButton(BUTTON_POSITIVE, confirmText, (DialogInterface.OnClickListener) null);
        if (!singleButton) {
            setButton(BUTTON_NEGATIVE, cancelText, (DialogInterface.OnClickListener) null);
        }
        super.show();
        // This replaces the handler that would dismiss the dialog after a click; with no listener
        // set, a click does nothing.
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        if (!singleButton) {
            getButton(BUTTON_NEGATIVE).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }
    }
}
