/*
 * Tests SplashActivity's path from locating the device to the next screen: a location near a city
 * stores that city, its country and its domain and opens MainActivity; no location offers
 * settings; an unreachable server shows a connection error. The position is set with
 * Device.standAt before the activity is built, and waitForNextActivity advances the clock in
 * half-second steps until the splash starts another activity.
 */
package ru.ixralor.centro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Device;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.fragments.SettingsAndAboutFragment;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Intent waitForNextActivity(final SplashActivity splash) throws Exception {
        final Intent[] next = new Intent[1];
        Wait.until("the next screen", () -> {
            // Each poll moves the main looper's clock 500 ms so delayed work on the splash runs;
            // getNextStartedActivity then returns and clears the recorded start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void aLocationNearACityStoresItAndOpensMain() throws Exception {
        Device.standAt(59.94, 30.31);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = waitForNextActivity(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The city name shown and the stored ids and domain all come from the matched city; once
        // they are stored, no refresh of the city id is needed.
        assertEquals("Санкт-Петербург", ((TextView) splash.findViewById(R.id.splash_current_city_text)).getText().toString());
        assertEquals(2, SharedPreferencesUtil.getCityId(context));
        assertEquals(1, SharedPreferencesUtil.getCountryId(context));
        assertEquals("https://shop.example/mobile/", SharedPreferencesUtil.getDomain(context));
        assertFalse(SharedPreferencesUtil.needToRefreshCityId(context));

        // The intent opens MainActivity with a fragment already in the container.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) != null);
    }

    @Test
    public void citiesInBeforeTheLocationClientConnectsWaitForTheLocation() throws Exception {
        Device.standAt(59.94, 30.31);
        // Stopping short of resume leaves time to clear the location client's pending messages.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start();
        final SplashActivity splash = controller.get();
        // The location client is slow: it connects only once the cities are in.
        Handler connecting = ReflectionHelpers.getField(ReflectionHelpers.getField(splash, "locationClient"), "handler");
        // Removing every callback and message on that handler keeps the client from connecting on
        // its own.
        connecting.removeCallbacksAndMessages(null);
        controller.resume();
        // dataState is private, so it is read by reflection; its text reads success once the city
        // list has loaded.
        Wait.until("the cities", () -> "success".equals(ReflectionHelpers.<Object>getField(splash, "dataState").toString()));
        // With the list in but no location yet, the settings button must stay hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_go_to_settings_button).getVisibility());

        // Connecting by hand now lets the splash go on with the cities it already has.
        splash.onConnected(null);
        assertEquals(MainActivity.class.getName(), waitForNextActivity(splash).getComponent().getClassName());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_go_to_settings_button).getVisibility());
    }

    @Test
    public void noLocationShowsNotFoundAndItsButtonOpensSettings() throws Exception {
        // No position is set, so the location stays unknown.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View button = splash.findViewById(R.id.splash_go_to_settings_button);
        Wait.until("the not-found screen", () -> button.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_not_found_location_text).getVisibility());

        // The settings button's intent makes MainActivity open on the settings section.
        button.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof SettingsAndAboutFragment);
    }

    @Test
    public void noServerShowsTheConnectionError() throws Exception {
        // The domain is written straight to the default preferences under the key
        // SharedPreferencesUtil reads; commit saves it before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SharedPreferencesUtil.DOMAIN, "localhost:9").commit();
        Device.standAt(55.75, 37.62);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View error = splash.findViewById(R.id.splash_internet_connection_disable_text);

        Wait.until("the connection error", () -> error.getVisibility() == View.VISIBLE);
        // A connection error keeps the settings button hidden, unlike a missing location.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_go_to_settings_button).getVisibility());
    }
}
