/*
 * Checks the app's ad paths and its share action under Robolectric. The interstitial gate reports
 * a code to its caller whether an ad shows, has not loaded yet, or fails to show. The app-open ad
 * loads on one ON_START and is shown on the next. The native ad fills the library's ad container.
 * Sharing offers the store link. Each test starts MainActivity through TestSupport and drains the
 * main looper with TestSupport.idle so queued loads and callbacks run, and reflection reads
 * private ad fields to see when an ad is replaced.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.talrotra.videoplayer.activity.AppOpenManager;
import com.talrotra.videoplayer.activity.InterstitialAdManager;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.activity.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ads and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void interstitialGatePassesOnBeforeAndAfterAnAdOrAFailedShow() throws Exception {
        Activity activity = TestSupport.startMain().get();
        final List<Integer> codes = new ArrayList<>();
        InterstitialAdManager.AdCallback callback = new InterstitialAdManager.AdCallback() {
            @Override
            public void onResult(int code) {
                codes.add(code);
            }
        };
        // No ad has loaded before this first call, so the callback fires with 10001 before showAd
        // returns; the idle that follows lets the load finish.
        InterstitialAdManager.showAd(activity, callback);
        assertEquals("no ad loaded yet: passes on at once", List.of(10001), codes);
        TestSupport.idle();
        // This call finds the ad loaded during the idle above; once the looper drains, the ad has
        // been shown and dismissed and the callback receives 10000.
        InterstitialAdManager.showAd(activity, callback);
        TestSupport.idle();
        assertEquals("shown, then dismissed", List.of(10001, 10000), codes);

        // The SDK reports that the next loaded ad cannot be shown: the caller goes on, an ad reloads.
        Field adField = InterstitialAdManager.class.getDeclaredField("interstitialAd");
        adField.setAccessible(true);
        // FullScreenAd keeps the content callback the manager registered in a private field named
        // callback, so the replacement ad below can report a show failure through the manager's
        // own handler.
        Field callbackField = FullScreenAd.class.getDeclaredField("callback");
        callbackField.setAccessible(true);
        final FullScreenContentCallback sdk = (FullScreenContentCallback) callbackField.get(adField.get(InterstitialAdManager.instance));
        // The override reports the failure synchronously inside show, so it arrives while
        // showAdForced is still running.
        InterstitialAd failing = new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                sdk.onAdFailedToShowFullScreenContent(new AdError());
            }
        };
        adField.set(InterstitialAdManager.instance, failing);
        // A failed show reaches the caller as 10001 before the call returns, the same code as the
        // no-ad case.
        InterstitialAdManager.showAdForced(activity, true, callback);
        assertEquals(List.of(10001, 10000, 10001), codes);
        // After idling, the manager holds a newly loaded ad and not the failing one.
        TestSupport.idle();
        assertNotNull(adField.get(InterstitialAdManager.instance));
        assertNotSame(failing, adField.get(InterstitialAdManager.instance));
    }

    @Test
    public void appOpenAdLoadsAtFirstStartAndShowsAtTheNext() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.startMain();
        // appOpenManager is static, hence get(null).
        Field managerField = MainApplication.class.getDeclaredField("appOpenManager");
        managerField.setAccessible(true);
        AppOpenManager manager = (AppOpenManager) managerField.get(null);
        Field adField = AppOpenManager.class.getDeclaredField("appOpenAd");
        adField.setAccessible(true);
        Object firstAd = adField.get(manager);
        assertNotNull("loaded at the first ON_START", firstAd);

        // Going to the background and waiting a second must leave the same ad object in place, so
        // nothing was shown or reloaded.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame("not shown while in the background", firstAd, adField.get(manager));
        // The next ON_START shows the ad, the ad is dismissed, and another ad loads, so the field
        // then holds a different object.
        controller.start();
        TestSupport.idle();
        Object nextAd = adField.get(manager);
        assertNotNull(nextAd);
        assertNotSame("shown and dismissed at the next ON_START, then the next one loaded", firstAd, nextAd);
    }

    @Test
    public void nativeAdFillsTheLibraryAdContainer() {
        // Idling lets the native ad load and inflate exactly one child into ad_container; a
        // non-empty headline shows the ad was bound to the view.
        MainActivity activity = TestSupport.startMain().get();
        TestSupport.idle();
        ViewGroup container = activity.findViewById(R.id.ad_container);
        assertEquals(1, container.getChildCount());
        TextView headline = container.findViewById(R.id.ad_headline);
        assertFalse(headline.getText().toString().isEmpty());
    }

    @Test
    public void shareAppOffersTheStoreLink() {
        MainActivity activity = TestSupport.startMain().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The share item starts a chooser around a send intent whose text must contain id=
        // followed by this package name.
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));
    }
}
