/*
 * A started service that registers or removes store geofences with Google Play location services.
 * Each start carries an Action and, optionally, a list of stores. Without stores, all stores are
 * first read from the local database on a background task. Geofences for ADD, or store-id request
 * ids for REMOVE, are queued in lists. A LocationClient is then connected, and onConnected submits
 * the matching request. The result callback updates the refresh-geofences preference, disconnects
 * the client and stops the service. Transitions are delivered to TransitionsIntentService.
 */
package ru.ixralor.centro.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.ixralor.centro.R;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.dao.StoresDao;
import ru.ixralor.centro.data.Store;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

public class GeofenceService extends Service implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationClient.OnAddGeofencesResultListener,
        LocationClient.OnRemoveGeofencesResultListener {

    public static final String EXTRA_STORES = "stores";
    public static final String EXTRA_ACTION = "action";

    /**
     * ADD registers geofences built from stores; REMOVE unregisters them by store id.
     */
    public static enum Action {
        ADD, REMOVE
    }

    private final String TAG = GeofenceService.class.getSimpleName();

    /**
     * These lists are only appended to in this class, so entries queued by earlier starts remain
     * for as long as this service instance lives.
     */
    private List<Geofence> geofencesToAdd = new ArrayList<Geofence>();
    private List<String> geofencesToRemove = new ArrayList<String>();
    private LocationClient locationClient;
    private CommonAsyncTaskState state;
    /**
     * Holds the action of the most recent start. onConnected reads this field, so a newer start
     * that arrives before the connection completes changes which list gets submitted.
     */
    private Action action;
    /**
     * Holds the latest start id. stopSelf(int) only stops the service when this still matches the
     * newest start, so a later start keeps the service running.
     */
    private int startId;

    /**
     * Without a store list, onStartCommand loads every store from the database.
     */
    public static void start(Context context, Action action) {
        Intent intent = new Intent(context, GeofenceService.class);
        intent.putExtra(EXTRA_ACTION, action);
        context.startService(intent);
    }

    public static void start(Context context, Action action, ArrayList<Store> stores) {
        Intent intent = new Intent(context, GeofenceService.class);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_STORES, stores);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // If Play services are unavailable, a toast is shown and a stop is requested. state is
        // still created afterwards, so onDestroy always has something to detach.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        if (status != ConnectionResult.SUCCESS) {
            Toast.makeText(this, R.string.google_play_services_error, Toast.LENGTH_LONG).show();
            stopSelf(startId);
        }
        state = new CommonAsyncTaskState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        // A sticky restart after the process was killed brings no intent and nothing to do.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        action = (Action) intent.getSerializableExtra(EXTRA_ACTION);

        // start location client with stores
        if (intent.hasExtra(EXTRA_STORES)) {
            ArrayList<Store> stores = (ArrayList<Store>) intent.getSerializableExtra(EXTRA_STORES);
            // Geofences are queued before connecting, so onConnected finds them ready.
            addOrRemoveGeofences(action, stores);
            initLocationClient();

            // request stores for location client
        } else {
            getStores(action);
        }

        // The base Service return value allows a sticky restart, which delivers the null intent
        // handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {

        // An empty list skips the request: the client is disconnected and the service stops at
        // once.
        switch (action) {
            case ADD: {
                if (geofencesToAdd.size() > 0) {
                    locationClient.addGeofences(geofencesToAdd, getPendingIntent(), this);
                } else {
                    locationClient.disconnect();
                    stopSelf(startId);
                }
                break;
            }
            case REMOVE: {
                if (geofencesToRemove.size() > 0) {
                    locationClient.removeGeofences(geofencesToRemove, this);
                } else {
                    locationClient.disconnect();
                    stopSelf(startId);
                }
                break;
            }
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onAddGeofencesResult(int statusCode, String[] strings) {
        // Only success records the refresh flag. Any status disconnects and stops.
        if (statusCode == LocationStatusCodes.SUCCESS) {
            SharedPreferencesUtil.putRefreshGeofences(this, false);
        }
        locationClient.disconnect();
        stopSelf(startId);
    }

    @Override
    public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] strings) {
        // A successful removal sets the refresh flag to true, the opposite of a successful add.
        if (statusCode == LocationStatusCodes.SUCCESS) {
            SharedPreferencesUtil.putRefreshGeofences(this, true);
        }
        locationClient.disconnect();
        stopSelf(startId);
    }

    @Override
    public void onRemoveGeofencesByPendingIntentResult(int i, PendingIntent pendingIntent) {

    }

    @Override
    public void onDestroy() {
        // Detaches the background-task state before the service is destroyed.
        state.detach();
        super.onDestroy();
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call, so all
     * geofences report to the one TransitionsIntentService target.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, TransitionsIntentService.class);
        return PendingIntent.
                getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void initLocationClient() {
        // This service receives both connection callbacks. onConnected performs the actual add or
        // remove. A client still at work for an earlier start is disconnected first.
        if (locationClient != null) {
            locationClient.disconnect();
        }
        locationClient = new LocationClient(this, this, this);
        locationClient.connect();
    }

    private void addOrRemoveGeofences(Action action, ArrayList<Store> stores) {
        switch (action) {
            case ADD: {
                geofencesToAdd.addAll(createGeofences(stores));
                break;
            }
            case REMOVE: {
                geofencesToRemove.addAll(createGeofencesIds(stores));
                break;
            }
        }
    }

    /**
     * Each Store builds its own Geofence via toGeofence.
     */
    private ArrayList<Geofence> createGeofences(ArrayList<Store> stores) {
        ArrayList<Geofence> geofences = new ArrayList<Geofence>();
        for (Store s : stores) {

            geofences.add(s.toGeofence());

        }
        return geofences;
    }

    /**
     * Removal matches geofences by these strings, so they must equal the request ids set by
     * Store.toGeofence. TransitionsIntentService also parses request ids back as integers.
     */
    private ArrayList<String> createGeofencesIds(ArrayList<Store> stores) {
        ArrayList<String> geofencesIds = new ArrayList<String>();
        for (Store s : stores) {
            geofencesIds.add(String.valueOf(s.getId()));
        }
        return geofencesIds;
    }

    /**
     * Reads all stores on a CommonAsyncTask. The callback then queues the geofences and connects,
     * the same steps used when stores come with the intent.
     */
    private void getStores(final Action action) {
        Command<ArrayList<Store>> command = new Command<ArrayList<Store>>() {

            @Override
            public CommandResult<ArrayList<Store>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {
                CommandResult<ArrayList<Store>> result = new CommandResult<ArrayList<Store>>();
                StoresDao storesDao = DBHelper.getInstance(context).getStoresDao();
                // The cast requires the DAO's list to be an ArrayList.
                result.setData((ArrayList<Store>) storesDao.queryForAll());

                return result;

            }
        };

        CommonAsyncTask<ArrayList<Store>> task = new CommonAsyncTask<ArrayList<Store>>(this, command);
        state.addTaskAndExecute(task, new GetStoresCallback(action));
    }

    /**
     * Keeps the action that was current when the query was started, and queues geofences with that
     * action rather than the service field.
     */
    private class GetStoresCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Store>> {
        private Action action;

        public GetStoresCallback(Action action) {
            this.action = action;
        }

        @Override
        public void onErrorExecute(CommandResult<ArrayList<Store>> result) {
            super.onErrorExecute(result);
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Store>> result) {
            super.onPostExecute(result);

            addOrRemoveGeofences(action, result.getData());
            initLocationClient();
        }

    }
}
