/*
 * Stand-in for GSYVideoPlayer's log helper, which no registry serves.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    public static void printfError(String message) {
        Log.e("GSYVideoPlayer", message);
    }
}
