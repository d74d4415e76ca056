/*
 * Exercises the dialogs and custom widgets. It covers the remove-ads dialog opened from the
 * drawer, the rate dialog's strings in four locales and its single rating, and the MessageDialog
 * builder's defaults. It also checks the loading indicator's animation following its visibility,
 * PatternEncoder's hash, Base64 and byte forms of a pattern, and accessibility announcements.
 * Dialogs are found through ShadowDialog.getLatestDialog, and store links are read from the data
 * of the next intent the activity started.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.activity.RateDialogHelper;
import com.talrotra.videoplayer.widget.AccessibilityHelper;
import com.talrotra.videoplayer.widget.LoadingIndicatorView;
import com.talrotra.videoplayer.widget.MessageDialog;
import com.talrotra.videoplayer.widget.PatternEncoder;
import com.talrotra.videoplayer.widget.PatternView.Cell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** The remove-ads and rate dialogs, the message dialog, the loading indicator, the pattern codec and announcements. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndWidgetsTest {
    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Reads a label of the dialog by view id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent from the shadow's queue and returns its data string, which is
     * the store URL for these dialogs.
     */
    private static String storePage(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void removeAdsGoOpensThePremiumStorePageAndCancelCloses() {
        MainActivity activity = TestSupport.startMain().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove ADs", text(dialog, R.id.ok_title));
        assertEquals("GO", text(dialog, R.id.ok_button));
        // GO closes the dialog and opens the premium app's market page.
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.video.player.premium", storePage(activity));

        // A second open shows the dialog again; CANCEL closes it without starting any activity.
        nav.getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("CANCEL", text(dialog, R.id.cancel_btn));
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateDialogSpeaksTheDeviceLanguageRatesOnceAndCloses() {
        final List<String> calls = new ArrayList<>();
        RateDialogHelper.RateCallback callback = new RateDialogHelper.RateCallback() {
            public void onAlreadyRated() {
                calls.add("already");
            }

            public void onDismiss() {
                calls.add("dismiss");
            }

            public void onRate() {
                calls.add("rate");
            }
        };
        // Each row holds a resource qualifier, the expected rate_title and the expected btn_later
        // label; the Italian row expects the English strings.
        String[][] cases = {{"it", "Rate Us", "OK"}, {"zh-rCN", "\u7ed9\u6211\u4eec\u8bc4\u5206", "\u597d\u7684"},
                {"zh-rTW", "\u7d66\u6211\u5011\u8a55\u5206", "\u597d\u7684"}, {"fr", "\u00c9valuer cette application", "\u00e9valuer"}};
        Activity activity = null;
        Dialog dialog = null;
        for (String[] locale : cases) {
            // setQualifiers applies only to activities created afterwards, so a new Activity is
            // set up for each locale.
            RuntimeEnvironment.setQualifiers(locale[0]);
            activity = Robolectric.setupActivity(Activity.class);
            RateDialogHelper.show(activity, callback);
            dialog = ShadowDialog.getLatestDialog();
            assertEquals(locale[1], text(dialog, R.id.rate_title));
            assertEquals(locale[2], text(dialog, R.id.btn_later));
        }
        // The close button dismisses the dialog and records "dismiss", the first entry in calls.
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());

        RateDialogHelper.show(activity, callback);
        dialog = ShadowDialog.getLatestDialog();
        // Despite its label, btn_later rates: it closes the dialog, opens this package's market
        // page and records "rate".
        dialog.findViewById(R.id.btn_later).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + activity.getPackageName(), storePage(activity));

        // After a rating, show builds no new dialog, so the latest dialog is still the same
        // object, and it reports onAlreadyRated instead.
        RateDialogHelper.show(activity, callback);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("dismiss", "rate", "already"), calls);
    }

    @Test
    public void widgetsShowDialogsAnimateBarsEncodePatternsAndAnnounce() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        final List<Integer> clicks = new ArrayList<>();
        // An empty positive text is shown as "OK" and ok_title_one stays GONE; the click passes
        // BUTTON_POSITIVE as which.
        MessageDialog dialog = new MessageDialog.Builder(activity).setTitle("Title")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(which);
                    }
                }).create();
        dialog.show();
        assertEquals("Title", text(dialog, R.id.ok_title));
        assertEquals("OK", text(dialog, R.id.ok_button));
        assertEquals(View.GONE, dialog.findViewById(R.id.ok_title_one).getVisibility());
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), clicks);

        // The bars of the loading overlay's indicator move while it is shown and stop when it is gone;
        // frames follow the clock, so that the bars are caught mid-animation.
        ShadowChoreographer.setPaused(true);
        ViewGroup overlay = activity.findViewById(R.id.loadingOverlay);
        LoadingIndicatorView bars = (LoadingIndicatorView) overlay.getChildAt(0);
        // Showing the overlay starts the bars. Hiding the bars view alone stops the redraws, and
        // showing it again restarts them, so the animation follows that view's own visibility.
        activity.setLoadingVisible(true);
        assertTrue(redrawn(bars));
        bars.setVisibility(View.GONE);
        assertFalse(redrawn(bars));
        bars.setVisibility(View.VISIBLE);
        assertTrue(redrawn(bars));

        // Cells are numbered row*3+column: (0,0)=0, (1,1)=4, (2,2)=8 and (2,1)=7, so the pattern's
        // bytes are {0,4,8,7}.
        List<Cell> pattern = Arrays.asList(Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2), Cell.of(2, 1));
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(new byte[]{0, 4, 8, 7});
        // The hash form is Base64 of the SHA-1 of those bytes, while the stored form is Base64 of
        // the raw bytes, and decoding the stored form gives the same bytes back.
        assertEquals(Base64.getEncoder().encodeToString(sha1), PatternEncoder.toHashString(pattern));
        String stored = PatternEncoder.toBase64String(pattern);
        assertEquals(Base64.getEncoder().encodeToString(new byte[]{0, 4, 8, 7}), stored);
        assertEquals(Arrays.toString(PatternEncoder.toBytes(pattern)),
                Arrays.toString(PatternEncoder.toBytes(PatternEncoder.fromBase64String(stored))));

        AccessibilityManager accessibility = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility is switched on so the announcement is sent; the first event's text list
        // holds the message.
        shadowOf(accessibility).setEnabled(true);
        AccessibilityHelper.announce(activity.findViewById(R.id.toolbar), "Pattern cleared");
        assertEquals("[Pattern cleared]", shadowOf(accessibility).getSentAccessibilityEvents().get(0).getText().toString());
    }

    /** Whether the bars ask for a redraw in 40 frames, after a frame that lets pending layout and redraws pass. */
    private static boolean redrawn(View view) {
        // This first 16 ms frame flushes layout and redraws already queued, so the flag cleared
        // next reflects only what the animation asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        shadowOf(view).clearWasInvalidated();
        // 40 frames of 16 ms move the paused choreographer's clock 640 ms.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return shadowOf(view).wasInvalidated();
    }
}
