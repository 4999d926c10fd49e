/*
 * Robolectric tests of the geofence path. Loading data in MainActivity starts GeofenceService,
 * which registers store geofences through the LocationClient stub.
 * LocationClient.sendGeofenceTransition then fires the registered PendingIntent, which starts
 * TransitionsIntentService, and that service posts a notification for a deal. Robolectric only
 * records the services an app starts, so the tests take each recorded intent and run the service
 * by hand. State shared along the way includes the stub's static geofence registry, the database
 * reached through the DBHelper singleton, and the preferences.
 */
package ru.ixralor.centro.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.DealViewActivity;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.data.Store;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /**
     * Started services and posted notifications are both read back through this application's
     * shadow.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** Starts the service the app asked for, as the system would, and lets it finish its work. */
    private void runGeofenceService(Intent intent) {
        // Checks the target first, then hands the intent to buildService, so onStartCommand sees
        // the intent's action and extras.
        assertEquals(GeofenceService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(GeofenceService.class, intent).create().startCommand(0, 1);
        // LocationClient.connect posts onConnected to the main looper. Without this idle the
        // client never connects and no geofence gets added.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The device enters the store on Arbat; returns what the notification manager then holds. */
    private List<Notification> enterTheStore() {
        // sendGeofenceTransition sends the PendingIntent synchronously, so the started service is
        // already recorded when the next line reads it.
        LocationClient.sendGeofenceTransition(55.7502, 37.5935, Geofence.GEOFENCE_TRANSITION_ENTER);
        // getNextStartedService removes the intent from Robolectric's queue, so each transition
        // must be read exactly once.
        Intent transition = shadowOf(context).getNextStartedService();
        assertEquals(TransitionsIntentService.class.getName(), transition.getComponent().getClassName());
        // The test shares the service's package, so it can call the protected onHandleIntent
        // directly. Because the call runs on this thread, the notifications exist as soon as it
        // returns.
        Robolectric.buildIntentService(TransitionsIntentService.class, transition).create().get().onHandleIntent(transition);
        // Returns every notification posted so far, including those from earlier entries, unless
        // they were cancelled.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void storesAndDealsLoadedRegisterGeofencesWhoseEntryPostsADealWhileNotificationsAreOn() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The lambda reads CacheUtils each time, so the wait ends once the deals no longer need
        // loading.
        Wait.until("the deals", () -> !CacheUtils.isDealsLoadNeed());
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // The same value is passed as both position and id. getChildAt gives null if fewer than
        // four rows are laid out.
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        // A one-element array lets the lambda store the intent from outside, since a captured
        // local must be effectively final. The intent has to be kept the first time it is seen,
        // because getNextStartedService consumes it.
        final Intent[] started = new Intent[1];
        Wait.until("the geofence service", () -> (started[0] = shadowOf(context).getNextStartedService()) != null);
        runGeofenceService(started[0]);
        // Running the service clears the refresh flag, which shows the geofences were registered.
        assertFalse(SharedPreferencesUtil.getRefreshGeofences(context));

        SharedPreferencesUtil.putNotifyEnabled(context, false);
        // With notifications turned off, entering a store must post nothing.
        assertTrue(enterTheStore().isEmpty());

        SharedPreferencesUtil.putNotifyEnabled(context, true);
        List<Notification> posted = enterTheStore();
        // Exactly one notification: the earlier entry posted none, so the list holds only this
        // one.
        assertEquals(1, posted.size());
        // getSavedIntent yields the intent the notification opens when tapped.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(DealViewActivity.class.getName(), open.getComponent().getClassName());
        Deal deal = (Deal) open.getSerializableExtra(DealViewActivity.EXTRA_DEAL_DATA);
        // The notification's title must equal the title of the deal it carries, so the two cannot
        // drift apart.
        assertEquals(deal.getTitle(), posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aRestartWithNoIntentStopsAndAnEntryWithNoDealReadPostsNothing() throws Exception {
        GeofenceService restarted = Robolectric.buildService(GeofenceService.class).create().get();
        // A null intent is what the system passes when it restarts a sticky service; the service
        // must then stop itself.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());

        DBHelper helper = DBHelper.getInstance(context);
        // Emptying every table leaves no deals, so the first entry below has nothing to post.
        helper.clearAllTables(helper.getConnectionSource());
        Store arbat = new Store();
        arbat.setId(2);
        arbat.setLat(55.7502);
        arbat.setLongt(37.5935);
        // This only records an intent for GeofenceService; the next line actually runs the
        // service.
        GeofenceService.start(context, GeofenceService.Action.ADD, new ArrayList<>(Collections.singletonList(arbat)));
        runGeofenceService(shadowOf(context).getNextStartedService());
        assertTrue(enterTheStore().isEmpty());

        // a deal is posted, then the deals can't be read: the same service posts no stale deal
        Deal deal = new Deal();
        // The deal gets a description and nothing else before it is stored.
        deal.setDescription("d");
        helper.getDealsDAO().create(deal);
        LocationClient.sendGeofenceTransition(55.7502, 37.5935, Geofence.GEOFENCE_TRANSITION_ENTER);
        Intent transition = shadowOf(context).getNextStartedService();
        // The same service instance is kept so it can handle the transition twice, once with a
        // readable deal and once without.
        TransitionsIntentService service = Robolectric.buildIntentService(TransitionsIntentService.class, transition).create().get();
        service.onHandleIntent(transition);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Clears the first run's notification so the final check starts from an empty manager.
        nm.cancelAll();
        // Dropping the Deal table makes reading deals fail, so the second run must post nothing
        // rather than reuse the deal it read before.
        TableUtils.dropTable(helper.getConnectionSource(), Deal.class, false);
        service.onHandleIntent(transition);
        // The table is recreated before the assert, so it is back in place even if the assert
        // fails.
        TableUtils.createTable(helper.getConnectionSource(), Deal.class);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
