/*
 * Stand-in for GSYVideoPlayer's lock button listener, which no registry serves.
 */
package video;

import android.view.View;

public interface LockClickListener {

    void onClick(View view, boolean lock);
}
