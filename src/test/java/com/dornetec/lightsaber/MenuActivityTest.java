/*
 * Checks the menu screen, plus the links and the ad it shares with the saber screen. The tests
 * cover the start button waiting for the ad, the breath sound played once, opening the saber
 * screen only once, the share intent, the store then browser then toast fallback for more apps,
 * and when the interstitial is shown. The main looper is idled wherever the fake ad has to report
 * back, and the "Ads" log tag tells ad loads and shows apart.
 */
package com.dornetec.lightsaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * The interstitial is static, so each test begins without one.
     */
    @Before
    public void noAdYet() throws ReflectiveOperationException {
        TestDevice.forgetAds();
    }

    /**
     * The intent Android's launcher would use, as declared in the manifest.
     */
    private static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launchShowsStartOnceTheAdLoadsAndBreathesOnce() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, launcherIntent());
        // Confirms that the launcher entry is the menu.
        assertEquals(MenuActivity.class.getName(), controller.getIntent().getComponent().getClassName());
        MenuActivity menu = controller.create().start().get();
        controller.resume();
        View start = menu.findViewById(R.id.startButton);
        View progress = menu.findViewById(R.id.progressBar);
        // Until the ad loads, the progress bar is shown and start is hidden.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, start.getVisibility());

        controller.visible();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the ad reports it loaded
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // The log shows that the ads library was initialized.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("MobileAds initialized")));

        ShadowSoundPool breath = shadowOf(menu.breathSoundPool);
        // The sound plays only once it reports as loaded, and loop 0 plays it a single time.
        breath.notifyResourceLoaded(R.raw.breath, true);
        assertEquals(1, breath.getResourcePlaybacks(R.raw.breath).size());
        assertEquals(0, breath.getResourcePlaybacks(R.raw.breath).get(0).loop);
    }

    @Test
    public void startOpensTheSaberScreenOnce() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        View start = controller.get().findViewById(R.id.startButton);
        start.performClick();
        // Disabled after one click, so a second tap cannot start a second saber screen.
        assertFalse(start.isEnabled());
        assertEquals(MainActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // Coming back to the menu enables the button again.
        controller.pause().resume();
        assertTrue(start.isEnabled());
    }

    private static void assertSharesStoreLink(Activity activity) {
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The send intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(MenuActivity.APP_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareSendsTheStoreLinkFromEitherScreen() {
        assertSharesStoreLink(Robolectric.buildActivity(MenuActivity.class).setup().get());
        assertSharesStoreLink(TestDevice.startSaberScreen().get());
    }

    private static void handle(Activity activity, int url) {
        // Registers a made-up viewer as the handler of the given link, so the package manager
        // resolves it.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.viewer";
        handler.activityInfo.name = "com.example.viewer.View";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(url)));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    @Test
    public void moreAppsFallsBackFromStoreToBrowserToToast() {
        // With checkActivities on, starting an intent that no activity handles fails, which drives
        // the fallbacks.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        MainActivity saber = TestDevice.startSaberScreen().get();

        saber.findViewById(R.id.moreapps).performClick(); // nothing handles either link
        assertEquals("Could not load developer page", ShadowToast.getTextOfLatestToast());

        // Only the browser link resolves, so the menu falls back to it.
        handle(menu, R.string.browser_developer_url);
        menu.findViewById(R.id.moreapps).performClick();
        assertEquals(menu.getString(R.string.browser_developer_url),
                shadowOf(menu).getNextStartedActivity().getDataString());

        // Once the store link resolves too, it is used instead of the browser link.
        handle(menu, R.string.market_developer_url);
        saber.findViewById(R.id.moreapps).performClick();
        assertEquals(menu.getString(R.string.market_developer_url),
                shadowOf(saber).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSaberScreenShowsTheMenusAdOnceAMinute() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the menu's ad loads
        menu.findViewById(R.id.startButton).performClick();
        ActivityController<MainActivity> saber = Robolectric.buildActivity(
                MainActivity.class, shadowOf(menu).getNextStartedActivity());
        // Started from the menu's intent after the ad has loaded, the saber screen shows that ad.
        TestDevice.startSaberScreen(saber);
        assertEquals(1, shownAds());

        saber.pause(); // loads the next ad
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Resuming right away shows no second ad, because a minute has not passed.
        saber.resume();
        assertEquals(1, shownAds());
    }

    /**
     * Counts only the "shown" log lines, so ad loads are not counted.
     */
    private static long shownAds() {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("Interstitial ad shown")).count();
    }
}
