/*
 * Stand-in for Vitamio's io.vov.vitamio.Vitamio, the loader of a native media library that no
 * registry serves. There is no native library to unpack here: playing is handed on to the
 * platform's media player (see widget.VideoView), so the library is ready as soon as it is asked.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
