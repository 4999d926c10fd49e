/*
 * Handles geofence transition intents from location services on IntentService's worker thread. For
 * each valid intent it loads a random deal from the local database and takes the first triggering
 * geofence. On an ENTER transition with notifications enabled in preferences, it posts a
 * notification with the deal's title and HTML description that opens DealViewActivity with that
 * deal. The geofence request id, parsed as an integer, feeds both the notification id and the
 * PendingIntent request code.
 */
package ru.ixralor.centro.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.DealViewActivity;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.db.DBGetRandomDeal;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

public class TransitionsIntentService extends IntentService {
    /**
     * Name given to IntentService for its worker thread.
     */
    public static final String TRANSITION_INTENT_SERVICE = "TransitionsIntentService";
    /**
     * Refilled for each intent by loadRandomDeal. IntentService handles intents one at a time, so
     * each handling sees the deal it loaded itself.
     */
    private Deal deal;

    public TransitionsIntentService() {
        super(TRANSITION_INTENT_SERVICE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents that report a location error are ignored.
        if (intent != null && !LocationClient.hasError(intent)) {

            // The deal is loaded before processing. If the read fails or the store holds no
            // deals, deal is null and no notification is posted.
            loadRandomDeal();

            int transitionType = LocationClient.getGeofenceTransition(intent);
            List<Geofence> triggeredGeofences = LocationClient.getTriggeringGeofences(intent);

            // When several geofences fire together, only the first one is used.
            if (triggeredGeofences.size() > 0 && deal != null) {
                processGeofence(triggeredGeofences.get(0), transitionType, deal);
            }
        }
    }

    private void processGeofence(Geofence geofence, int transitionType, Deal data) {
        // notify only on ENTER transitions
        if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER && SharedPreferencesUtil.getNotifyEnabled(this)) {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
            Intent dealViewIntent = new Intent(this, DealViewActivity.class);
            dealViewIntent.putExtra(DealViewActivity.EXTRA_DEAL_DATA, data);
            // Integer.parseInt throws NumberFormatException if the request id is not numeric. For
            // example, ENTER (value 1) with store id 7 gives a code of 1 * 100 + 7 = 107.
            int id = Integer.parseInt(geofence.getRequestId());
            // The notification's id is the request code, so each store's notification keeps its
            // own PendingIntent and opens the deal it shows.
            PendingIntent openActivityIntent = PendingIntent.getActivity(this, transitionType * 100 + id, dealViewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // Html.fromHtml renders the description's markup, and the same text fills both the
            // collapsed content line and the expanded big-text view.
            bigTextStyle.bigText(Html.fromHtml(data.getDescription()));

            // The vibrate pattern waits 500 ms, then vibrates for 500 ms. Auto-cancel removes the
            // notification once it is tapped.
            notificationBuilder.setSmallIcon(R.drawable.icon)
                    .setContentTitle(data.getTitle())
                    .setContentText(Html.fromHtml(data.getDescription()))
                    .setVibrate(new long[]{500, 500})
                    .setContentIntent(openActivityIntent)
                    .setAutoCancel(true)
                    .setStyle(bigTextStyle);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing the same id means a later entry into the same store replaces that store's
            // notification instead of adding another.
            nm.notify(transitionType * 100 + id, notificationBuilder.build());
        }
    }

    /**
     * Copies the command's data into deal. Failures are printed and leave deal null.
     */
    private void loadRandomDeal() {
        // Cleared first, so a failed read cannot reuse the deal left by a previous intent.
        deal = null;
        Command<Deal> command = new DBGetRandomDeal();
        CommandResult<Deal> result = null;
        try {
            result = command.execute(this);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (AuthenticationException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        } catch (VKAuthenticationException e) {
            e.printStackTrace();
        }

        // result stays null when an exception was caught. Even a returned result can carry null
        // data if the command found no deal.
        if (result != null) {
            deal = result.getData();
        }
    }
}
