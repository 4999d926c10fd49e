/*
 * Tests the settings and about screen that drawer position 8 shows in SettingsAndAboutFragment.
 * Choosing a country loads its cities, the city field filters them, and the chosen pair is saved
 * when the screen is left or paused. Saving switches the server domain, marks the caches to
 * reload, flags geofences for a refresh and starts a removal. The deals list then loads again from
 * the new domain. Other tests cover the notification toggle and its analytics hits, the support
 * e-mail and the social links. Helpers start the app from the splash screen, idle the main looper
 * so that fragment changes commit, and wait for lists that load in the background.
 */
package ru.ixralor.centro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ru.ixralor.centro.CentroApplication;
import ru.ixralor.centro.R;
import ru.ixralor.centro.Device;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.activities.SplashActivity;
import ru.ixralor.centro.command.BaseGetCommand;
import ru.ixralor.centro.command.GetDealsCommand;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.services.GeofenceService;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.AutoCompleteTextViewInstantFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application context for preferences and string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the splash screen (with a location near Moscow, or none) to the main screen it opens. */
    private MainActivity startFromSplash(boolean withLocation) throws Exception {
        // Without a location the splash screen takes the path that offers a settings button, which
        // the second test relies on.
        if (withLocation) {
            Device.standAt(55.75, 37.62);
        }
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View settingsButton = splash.findViewById(R.id.splash_go_to_settings_button);
        // Holder for the intent found inside the lambda, which cannot assign a local variable.
        final Intent[] next = new Intent[1];
        Wait.until("the splash screen's end", () -> {
            // Each poll moves the paused main looper on by 500 ms, so the splash screen's delayed
            // steps run while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // With no location, the visible settings button is the only way forward, so it is
            // clicked.
            if (!withLocation && settingsButton.getVisibility() == View.VISIBLE) {
                settingsButton.performClick();
            }
            // The loop ends once the splash screen has started an activity; that intent becomes
            // the main screen.
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        });
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        // Idling first commits pending fragment transactions, so the container reports the
        // fragment just chosen and not the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the settings screen's lists to load, then returns its root view. */
    private static View settingsView(MainActivity main) throws Exception {
        // Throws ClassCastException if settings is not the shown fragment; both spinners stay
        // disabled until their lists arrive, hence the wait.
        final View view = ((SettingsAndAboutFragment) shown(main)).getView();
        Wait.until("the country and city lists", () -> view.findViewById(R.id.settings_country_spinner).isEnabled()
                && view.findViewById(R.id.settings_city_spinner).isEnabled());
        return view;
    }

    private static void chooseCountry(View settings, String name) throws Exception {
        // Selects each entry whose label equals the name; if none matches, the selection stays
        // unchanged.
        Spinner countries = (Spinner) settings.findViewById(R.id.settings_country_spinner);
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().equals(name)) {
                countries.setSelection(i);
            }
        }
        final View city = settings.findViewById(R.id.settings_city_spinner);
        // The city field is enabled once the chosen country's cities have loaded, so callers can
        // use it right after this returns.
        Wait.until("the cities of " + name, city::isEnabled);
    }

    /** Touches the city field and returns the names its drop-down shows once filtered. */
    private static List<String> dropDown(AutoCompleteTextViewInstantFilter city) {
        // Idling lets the filter results reach the adapter before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        // The loop stops at once if the popup is not showing, so a closed drop-down gives an empty
        // list.
        for (int i = 0; city.isPopupShowing() && i < city.getAdapter().getCount(); i++) {
            names.add(city.getAdapter().getItem(i).toString());
        }
        return names;
    }

    @Test
    public void choosingAnotherCountrysCityAndGoingBackAsksItsDomainForItsDeals() throws Exception {
        // Standing near Moscow, the splash screen goes on to the deals list, which must show three
        // deals before the settings are changed.
        final MainActivity main = startFromSplash(true);
        Wait.until("Moscow's deals", () -> shown(main) instanceof DealsListFragment
                && ((DealsListFragment) shown(main)).getListAdapter().getCount() == 3);

        // Drawer item 8 replaces the deals with the settings fragment.
        main.navigationDrawerFragment.selectItem(8);
        View settings = settingsView(main);
        final AutoCompleteTextViewInstantFilter city = (AutoCompleteTextViewInstantFilter) settings.findViewById(R.id.settings_city_spinner);
        assertEquals("Россия", ((Spinner) settings.findViewById(R.id.settings_country_spinner)).getSelectedItem().toString());
        assertEquals("Москва", city.getText().toString());

        chooseCountry(settings, "Беларусь");
        city.requestFocus();
        city.performClick();
        Wait.until("the drop-down", () -> dropDown(city).equals(Arrays.asList("Минск")));
        city.setListSelection(0);
        // performCompletion commits the highlighted drop-down entry, Minsk, into the field as the
        // chosen city.
        city.performCompletion();
        // Going back leaves the settings screen, which is when the choice is saved; shown() idles
        // so that the switch completes.
        main.onBackPressed();
        shown(main);

        // The saved pair is Minsk's city id 4 with country id 2, and the domain follows the new
        // country.
        assertEquals(4, SharedPreferencesUtil.getCityId(context));
        assertEquals(2, SharedPreferencesUtil.getCountryId(context));
        assertEquals("https://shop-by.example/mobile/", SharedPreferencesUtil.getDomain(context));
        // Every cached section is marked to load again, because the cached data came from the old
        // domain.
        assertTrue(CacheUtils.isCatalogsLoadNeed() && CacheUtils.isStoresLoadNeed()
                && CacheUtils.isNewsLoadNeed() && CacheUtils.isLookbookLoadNeed());
        assertTrue(SharedPreferencesUtil.getRefreshGeofences(context));
        boolean removed = false;
        // Drains every service started so far; the test passes if any of them carries the REMOVE
        // geofence action.
        for (Intent s; (s = shadowOf(main).getNextStartedService()) != null; ) {
            removed |= s.getSerializableExtra(GeofenceService.EXTRA_ACTION) == GeofenceService.Action.REMOVE;
        }
        assertTrue("geofences removed", removed);

        // The first deal's id must be at least 7, which tells the reloaded list apart from the
        // three deals shown before.
        Wait.until("Minsk's deals", () -> shown(main) instanceof DealsListFragment
                && ((DealsListFragment) shown(main)).getListAdapter().getCount() == 3
                && ((Deal) ((DealsListFragment) shown(main)).getListAdapter().getItem(0)).getId() >= 7);
        // getHttpRequest is not public, so reflection calls it to check the URL that a deals
        // command for city 4 builds from the saved domain.
        Method request = BaseGetCommand.class.getDeclaredMethod("getHttpRequest", Context.class);
        request.setAccessible(true);
        assertEquals("https://shop-by.example/mobile/deals?city_id=4",
                ((HttpUriRequest) request.invoke(new GetDealsCommand("4"), context)).getURI().toString());
    }

    @Test
    public void cityFieldListsTheCountrysCitiesAndSwitchingBackKeepsTheSavedPair() throws Exception {
        // Started without a location, the splash screen's settings button opens this screen
        // directly.
        MainActivity main = startFromSplash(false);
        View settings = settingsView(main);
        final AutoCompleteTextViewInstantFilter city = (AutoCompleteTextViewInstantFilter) settings.findViewById(R.id.settings_city_spinner);

        // Typed letters narrow the country's cities; touched again, whatever it shows, it lists them all.
        city.requestFocus();
        // Setting the text of the focused field runs the filter, which leaves only the city
        // matching the typed prefix.
        city.setText("Ка");
        Wait.until("the narrowed list", () -> dropDown(city).equals(Arrays.asList("Казань")));
        // A click on the field lists all three cities again, even though the field still holds
        // text.
        city.performClick();
        Wait.until("all the cities", () -> dropDown(city).size() == 3);

        // To another country and back: its first city was pending, but the saved pair stays.
        chooseCountry(settings, "Казахстан");
        // The new country's first city fills the field but is only pending; nothing is saved yet.
        assertEquals("Алматы", city.getText().toString());
        chooseCountry(settings, "Россия");
        assertEquals("Москва", city.getText().toString());
        // Leaving through drawer item 0 saves, and the original pair with its domain is still
        // stored.
        main.navigationDrawerFragment.selectItem(0);
        shown(main);
        assertEquals(1, SharedPreferencesUtil.getCityId(context));
        assertEquals(1, SharedPreferencesUtil.getCountryId(context));
        assertEquals("https://shop.example/mobile/", SharedPreferencesUtil.getDomain(context));
    }

    /**
     * Shortcut for tests that need only the activity and not its lifecycle controller.
     */
    private static MainActivity openSettings() {
        return settings().get();
    }

    /**
     * Returns the controller so that a test can pause, stop and resume the same activity.
     */
    private static ActivityController<MainActivity> settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_DRAWER_POSITION, 8);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void aChoiceSavedOnLeavingStaysWhenTheSameScreenComesBack() throws Exception {
        ActivityController<MainActivity> controller = settings();
        View settings = settingsView(controller.get());
        chooseCountry(settings, "Беларусь");
        // Pausing and stopping saves the chosen country's city id, 4.
        controller.pause().stop();
        assertEquals(4, SharedPreferencesUtil.getCityId(context));

        // back to the app: the same views, whose lists load again (here at once)
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller.start().resume();
        // Gives one second of main looper time for the reloaded lists to be posted to the same
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals("Беларусь", ((Spinner) settings.findViewById(R.id.settings_country_spinner)).getSelectedItem().toString());
        // Pausing again saves once more, and the reloaded lists must not have replaced the saved
        // pair.
        controller.pause();
        assertEquals(2, SharedPreferencesUtil.getCountryId(context));
        assertEquals(4, SharedPreferencesUtil.getCityId(context));
    }

    @Test
    public void theToggleStoresTheSettingAndSendsAnEvent() {
        MainActivity main = openSettings();
        ToggleButton toggle = (ToggleButton) shown(main).getView().findViewById(R.id.settings_notification_switch_btn);
        // The toggle starts checked, which matches notifications enabled by default.
        assertTrue(toggle.isChecked());

        // Each click flips both the button and the stored setting, so two clicks return it to
        // enabled.
        toggle.performClick();
        assertFalse(SharedPreferencesUtil.getNotifyEnabled(context));
        toggle.performClick();
        assertTrue(SharedPreferencesUtil.getNotifyEnabled(context));

        // The tracker keeps the hits it sent in order: one Unsubscribe event, then one Subscribe
        // event, both in the Settings category.
        List<Map<String, String>> hits = ((CentroApplication) main.getApplication())
                .getTracker(CentroApplication.TrackerName.APP_TRACKER).getSentHits();
        assertEquals(2, hits.size());
        assertEquals("Settings", hits.get(0).get("&ec"));
        assertEquals("Unsubscribe", hits.get(0).get("&ea"));
        assertEquals("Subscribe", hits.get(1).get("&ea"));
    }

    @Test
    public void supportWritesAnEmailAndEachSocialButtonOpensItsPage() {
        MainActivity main = openSettings();
        View settings = shown(main).getView();

        // The support button starts a chooser whose inner SENDTO intent carries the mailto address
        // and the subject resource.
        settings.findViewById(R.id.about_support_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@shop.example", email.getDataString());
        assertEquals(context.getString(R.string.action_send_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Buttons and link strings are matched by index, so both arrays must stay in the same
        // order.
        int[] buttons = {R.id.about_social_vk_button, R.id.about_social_facebook_button, R.id.about_social_odnok_button,
                R.id.about_social_twitter_button, R.id.about_social_instagramm_button};
        int[] links = {R.string.centro_vk_link, R.string.centro_facebook_link, R.string.centro_odnoklassniki_link,
                R.string.centro_twitter_link, R.string.centro_instagramm_link};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(context.getString(links[i]), page.getDataString());
        }

        // Where no app takes the e-mail, a toast says so.
        shadowOf(main.getApplication()).checkActivities(true);
        settings.findViewById(R.id.about_support_button).performClick();
        assertEquals(context.getString(R.string.action_send_email_error), ShadowToast.getTextOfLatestToast());
    }
}
