/*
 * Stand-in for the base activity of the ZuoBiao Android library, which no registry serves.
 * Only the members the app calls: the page layout with its optional title view and its swipe
 * listener, screen starts, toasts, a progress dialog and the exit animation.
 */
package zuo.biao.library.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import callback.PageActiveListener;

public abstract class BaseActivity extends FragmentActivity {

    /** The activity itself, for the calls that need a Context. */
    protected BaseActivity context;
    /** The intent the page reads its extras from; pages assign it in onCreate. */
    protected Intent intent;
    /** Title view of the layout (id tvBaseTitle), or null when the layout has none. */
    protected TextView tvBaseTitle;
    /** Exit animation played when the page finishes; 0 for the default. */
    protected int exitAnim;

    private PageActiveListener pageActiveListener;
    private GestureDetector gestureDetector;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        intent = getIntent();
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (pageActiveListener == null || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < 2 * Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // Left to right leaves the page, right to left keeps it active.
                pageActiveListener.onPageActive(dx < 0);
                return true;
            }
        });
    }

    /** Sets the layout, binds its title view if it has one and keeps the swipe listener. */
    public void setContentView(int layoutResID, PageActiveListener listener) {
        setContentView(layoutResID);
        tvBaseTitle = findViewById(getResources().getIdentifier("tvBaseTitle", "id", getPackageName()));
        pageActiveListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public Activity getActivity() {
        return this;
    }

    public void toActivity(Intent intent) {
        startActivity(intent);
    }

    /** Shows the INTENT_TITLE extra in the title view. */
    public void showIntentTitle() {
        if (tvBaseTitle != null && intent != null && intent.getStringExtra("INTENT_TITLE") != null) {
            tvBaseTitle.setText(intent.getStringExtra("INTENT_TITLE"));
        }
    }

    /** Redraws the page after its data changed; the base page has only its title to redraw. */
    public void refreshView() {
        showIntentTitle();
    }

    public void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void runUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public void showProgressDialog(int messageResId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(messageResId));
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (exitAnim != 0) {
            overridePendingTransition(0, exitAnim);
        }
    }
}
