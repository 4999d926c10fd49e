package ru.ixralor.centro.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.DealViewActivity;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** Starts the service the app asked for, as the system would, and lets it finish its work. */
    private void runGeofenceService(Intent intent) {
        assertEquals(GeofenceService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(GeofenceService.class, intent).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The device enters the store on Arbat; returns what the notification manager then holds. */
    private List<Notification> enterTheStore() {
        LocationClient.sendGeofenceTransition(55.7502, 37.5935, Geofence.GEOFENCE_TRANSITION_ENTER);
        Intent transition = shadowOf(context).getNextStartedService();
        assertEquals(TransitionsIntentService.class.getName(), transition.getComponent().getClassName());
        Robolectric.buildIntentService(TransitionsIntentService.class, transition).create().get().onHandleIntent(transition);
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void storesAndDealsLoadedRegisterGeofencesWhoseEntryPostsADealWhileNotificationsAreOn() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Wait.until("the deals", () -> !CacheUtils.isDealsLoadNeed());
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        final Intent[] started = new Intent[1];
        Wait.until("the geofence service", () -> (started[0] = shadowOf(context).getNextStartedService()) != null);
        runGeofenceService(started[0]);
        assertFalse(SharedPreferencesUtil.getRefreshGeofences(context));

        SharedPreferencesUtil.putNotifyEnabled(context, false);
        assertTrue(enterTheStore().isEmpty());

        SharedPreferencesUtil.putNotifyEnabled(context, true);
        List<Notification> posted = enterTheStore();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(DealViewActivity.class.getName(), open.getComponent().getClassName());
        Deal deal = (Deal) open.getSerializableExtra(DealViewActivity.EXTRA_DEAL_DATA);
        assertEquals(deal.getTitle(), posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
