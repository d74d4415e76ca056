/*
 * Makes accessibility services speak a text on behalf of a view. On Jelly Bean and later it uses
 * the view's built-in announcement call; on older versions it builds a notification event by hand.
 * A null view is ignored.
 */
package com.talrotra.videoplayer.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityHelper {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void announce(View v, CharSequence description) {
        if (v == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.announceForAccessibility(description);
        } else {
            Context context = v.getContext();
            // On older versions nothing is sent while accessibility is off. The event carries the
            // view as its source, along with its class name, the package and its enabled state, so
            // services can attribute the spoken text.
            AccessibilityManager accessibility = (AccessibilityManager) context
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibility.isEnabled()) {
                AccessibilityEvent event = AccessibilityEvent
                        .obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                event.setSource(v);
                event.setClassName(v.getClass().getName());
                event.setPackageName(context.getPackageName());
                event.setEnabled(v.isEnabled());
                event.getText().add(description);
                accessibility.sendAccessibilityEvent(event);
            }
        }
    }
}
