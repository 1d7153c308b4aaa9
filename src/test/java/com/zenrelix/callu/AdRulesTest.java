/*
 * Covers the interstitial rules in ActivityGuard and the remote ad config read by AdConfigTask.
 * Interstitial timing is kept in the period_interstitial_data preferences: instaled_date_key holds
 * the install time, which the first check stamps, and last_run_date_key holds the last show. The
 * tests write these keys to move the clock. The config test serves a JSON body from a local
 * HttpServer and points AdConfigTask at it through the callu.adconfig.url system property.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * One day in milliseconds, used to date the install two days back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SharedPreferences interstitialPrefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences("period_interstitial_data", Context.MODE_PRIVATE);
    }

    @Test
    public void interstitialLoadEndsInNoAdAndNothingIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An install two days old clears the first-day wait, so only the failed ad load can keep
        // the interstitial from showing.
        interstitialPrefs().edit().putLong("instaled_date_key", System.currentTimeMillis() - 2 * DAY).commit();

        ActivityGuard.loadAds(activity);
        // Runs the load's main-thread callbacks, which end with no interstitial kept.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ActivityGuard.interstitialAd);

        ActivityGuard.showAds(activity);
        assertFalse(ActivityGuard.showCalled);
        // With no show, last_run_date_key was never written and reads back as the 0 default.
        assertEquals(0, interstitialPrefs().getLong("last_run_date_key", 0));
    }

    @Test
    public void interstitialWaitsADayAfterInstallThen45SecondsBetweenShows() {
        Context context = RuntimeEnvironment.getApplication();
        // The first check stamps the install time, so nothing is allowed on the first day.
        assertFalse(ActivityGuard.isInterstitialAllowed(context));

        long now = System.currentTimeMillis();
        // A last show 30 s ago is inside the 45 s gap, so the check refuses even though the
        // install is old enough.
        interstitialPrefs().edit().putLong("instaled_date_key", now - 2 * DAY)
                .putLong("last_run_date_key", now - 30 * 1000).commit();
        assertFalse(ActivityGuard.isInterstitialAllowed(context));

        // At 50 s the gap has passed, and with the two-day-old install the check allows a show.
        interstitialPrefs().edit().putLong("last_run_date_key", now - 50 * 1000).commit();
        assertTrue(ActivityGuard.isInterstitialAllowed(context));
    }

    @Test
    public void adConfigKeepsOnlyValuesInRange() throws Exception {
        // Port 0 asks the system for a free loopback port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Player config 0 is within range, so it replaces the 1 seeded below. List 2 is written
        // too.
        final byte[] body = "{\"useadincubelist\":2,\n\"useadincubebanner\":7,\"adincubeplayerconfig\":0}".getBytes(StandardCharsets.UTF_8);
        server.createContext("/adconfig.txt", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("callu.adconfig.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/adconfig.txt");
        try {
            MainAppData settings = MainAppData.getInstance();
            // Seeds banner and player with 1, so the asserts can tell a kept value from a written
            // one.
            settings.setUseBribetraBannerAd(1);
            settings.setBribetraPlayerConfig(1);

            // get() blocks until the task finishes, so the asserts see its writes.
            new AdConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

            assertEquals(2, settings.getUseBribetraListAd());
            // 7 is out of range (0 to 2), so the banner mode stays.
            assertEquals(1, settings.getUseBribetraBannerAd());
            assertEquals(0, settings.getBribetraPlayerConfig());
        } finally {
            // Runs even when an assert fails, so later tests don't read the config from this
            // server.
            System.clearProperty("callu.adconfig.url");
            server.stop(0);
        }
    }
}
