/*
 * Decides the user's city on the startup screen before opening the main screen. When shared
 * preferences say the city must be refreshed, it loads countries and then cities in background
 * tasks while a Play services location client fetches the last known location; that location is
 * then turned into a city whose country domain, country id and city id are saved. dataState
 * follows the download and locationState the location side, and whichever callback completes last
 * calls onLocationDefined, which shows the found city and opens main after a delay, offers a
 * settings button when no city was found, or shows a connection error. Without the refresh flag
 * main opens at once. All tasks go through one CommonAsyncTaskState that is recreated in each
 * onStart.
 */
package ru.ixralor.centro.activities;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.GetCitiesCommand;
import ru.ixralor.centro.command.GetCityByLocationCommand;
import ru.ixralor.centro.command.GetCountriesCommand;
import ru.ixralor.centro.command.GetStoresCommand;
import ru.ixralor.centro.data.City;
import ru.ixralor.centro.data.Country;
import ru.ixralor.centro.data.Store;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.ScreenOrientationUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

public class SplashActivity extends FragmentActivity implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    private TextView notFoundLocationText;
    private TextView noInternetConnectionText;
    private Button goToSettingsButton;
    private View progressBar;
    private TextView changeYourCityText;
    private TextView cityText;

    /**
     * none is the reset value from init; waiting marks a side still in progress or, for location,
     * a known location parked until the country and city data arrive; success and failure are
     * final outcomes.
     */
    private static enum STATE {none, waiting, success, failure, go_to_main}

    /**
     * dataState tracks the countries-then-cities download and locationState the location and city
     * lookup; callbacks from both sides read the two together to decide which one finishes the
     * flow.
     */
    private STATE dataState;
    private STATE locationState;
    private CommonAsyncTaskState state;
    private LocationClient locationClient;

    private Handler handler;
    private Location location = null;
    private ArrayList<Country> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenOrientationUtil.setScreenOrientation(this);
        setContentView(R.layout.activity_splash);
        initView();
    }

    private void initView() {
        notFoundLocationText = (TextView) findViewById(R.id.splash_not_found_location_text);
        noInternetConnectionText = (TextView) findViewById(R.id.splash_internet_connection_disable_text);
        goToSettingsButton = (Button) findViewById(R.id.splash_go_to_settings_button);
        progressBar = findViewById(R.id.custom_progress_bar);

        cityText = (TextView) findViewById(R.id.splash_current_city_text);
        changeYourCityText = (TextView) findViewById(R.id.splash_change_your_cite_text);

        cityText.setTypeface(FontUtil.get(this, "Proxima-Nova-Regular.ttf"));
        changeYourCityText.setTypeface(FontUtil.get(this, "Proxima-Nova-Regular.ttf"));
        noInternetConnectionText.setTypeface(FontUtil.get(this, "Proxima-Nova-Regular.ttf"));
        notFoundLocationText.setTypeface(FontUtil.get(this, "Proxima-Nova-Regular.ttf"));
        goToSettingsButton.setTypeface(FontUtil.get(this, "Proxima-Nova-Regular.ttf"));

        goToSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.this.goToSettings();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        init();

        // In this class the refresh flag is cleared only after a city is found and saved, so each
        // start runs the location path until one lookup succeeds.
        if (SharedPreferencesUtil.needToRefreshCityId(this)) {
            getCountries();
            // Marks the download in flight, so an onConnected that arrives first parks its
            // location instead of looking up the city.
            setDataState(STATE.waiting);
            // Checking google play service and getting client
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                locationClient = new LocationClient(this, this, this);
                locationClient.connect();
            } else {
                // Without Play services the location side fails at once; the screen is then chosen
                // when the cities task reports, with location already failed.
                setLocationState(STATE.failure);
                if (getDataState() == STATE.success || getDataState() == STATE.failure) {
                    onLocationDefined();
                } else {
                    setDataState(STATE.waiting);
                }
            }
        } else {
            // City already known: main opens at once while countries and cities load; their
            // callbacks find locationState none, and onLocationDefined returns without touching
            // the screen.
            getCountries();
            getCities();
            goToMain();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // state is created in init from onStart, which always runs before onResume, so it is set
        // here.
        state.attach();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Disconnect a client that is connected or still connecting; onStart makes a new one. The
        // client is null when Play services were unavailable or no refresh was needed.
        if (locationClient != null) {
            locationClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        setLocationState(STATE.failure);
        if (getDataState() == STATE.success || getDataState() == STATE.failure) {
            onLocationDefined();
        } else {
            setDataState(STATE.waiting);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation can return null when no fix is known; getCityByLocation turns that into
        // a location failure.
        location = locationClient.getLastLocation();
        if (getDataState() == STATE.success || getDataState() == STATE.failure) {
            getCityByLocation(location);
        } else {
            // Data is still loading: keep the location in the field and mark both sides waiting,
            // so GetCitiesCallback sees the pair and starts the city lookup itself.
            setLocationState(STATE.waiting);
            setDataState(STATE.waiting);
        }
    }

    @Override
    public void onDisconnected() {

    }

    private void init() {
        // A switch to main still pending from an earlier start would open it a second time.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // A fresh handler and task state for each start, with all views hidden except the progress
        // bar until a result is shown.
        handler = new Handler();
        state = new CommonAsyncTaskState();
        countries = new ArrayList<Country>();
        invisibleAllView();
        showProgressBar(true);
        setLocationState(STATE.none);
        setDataState(STATE.none);
    }

    private void invisibleAllView() {
        notFoundLocationText.setVisibility(View.GONE);
        noInternetConnectionText.setVisibility(View.GONE);
        goToSettingsButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        cityText.setVisibility(View.GONE);
        changeYourCityText.setVisibility(View.GONE);
    }

    /**
     * Chooses the final screen from both states. A found city wins; otherwise a successful
     * download means the network works and only the location is missing, so the settings choice
     * appears; otherwise the connection error shows. For example locationState failure with
     * dataState success leads to showLocationNotFoundScreen.
     */
    private void onLocationDefined() {

        // While the location client still connects, onConnected or onConnectionFailed ends the
        // flow once the data is in.
        if (getLocationState() == STATE.none) {
            return;
        }
        if (getLocationState() == STATE.success) {
            showLocationFound();
            // stores are loaded in the background while the delayed switch to main is pending
            getStores(SharedPreferencesUtil.getCityId(this));
            // Three seconds keeps the found city on screen before main opens; the stores request
            // is given no callback, so its outcome does not change this screen.
            goToMainWithDelay(3000);
        } else if (getDataState() == STATE.success) {
            showLocationNotFoundScreen();
        } else {
            showInternetConnectionError();
        }
    }

    private void showInternetConnectionError() {
        showProgressBar(false);
        noInternetConnectionText.setVisibility(View.VISIBLE);
    }

    private void showProgressBar(boolean isShow) {
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showLocationFound() {
        showProgressBar(false);
        noInternetConnectionText.setVisibility(View.GONE);

        changeYourCityText.setVisibility(View.VISIBLE);
        cityText.setVisibility(View.VISIBLE);
    }

    private void showLocationNotFoundScreen() {
        showProgressBar(false);
        goToSettingsButton.setVisibility(View.VISIBLE);
        notFoundLocationText.setVisibility(View.VISIBLE);
    }

    private void goToMain() {
        MainActivity.start(this);
        finish();
    }

    private void goToMainWithDelay(long interval) {
        // Clearing all pending messages first keeps a repeated call from queuing a second switch
        // to main.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.goToMain();
            }
        }, interval);
    }

    private void goToSettings() {
        MainActivity.start(this, 8);
        finish();
    }

    private void getCityByLocation(Location location) {
        if (location != null) {
            GetCityByLocationCommand command = new GetCityByLocationCommand(location);
            CommonAsyncTask<City> task = new CommonAsyncTask<City>(this, command);
            state.addTaskAndExecute(task, new GetCityByLocationCallback());
        }else{
            setLocationState(STATE.failure);
            // With no location and the download unfinished, data is marked failed too and the
            // connection error is shown at once.
            if(getDataState() == STATE.waiting || getDataState() == STATE.none){
                setDataState(STATE.failure);
                onLocationDefined();
            }else{
                onLocationDefined();
            }
        }
    }

    private void getCountries() {
        Command<ArrayList<Country>> command = new GetCountriesCommand();
        CommonAsyncTask<ArrayList<Country>> task = new CommonAsyncTask<ArrayList<Country>>(this, command);
        state.addTaskAndExecute(task, new GetCountriesCallback());
    }

    private void getCities() {
        Command<ArrayList<City>> command = new GetCitiesCommand();
        CommonAsyncTask<ArrayList<City>> task = new CommonAsyncTask<ArrayList<City>>(this, command);
        state.addTaskAndExecute(task, new GetCitiesCallback());
    }

    private void getStores(int cityId) {
        Command<ArrayList<Store>> command = new GetStoresCommand(String.valueOf(cityId));
        CommonAsyncTask<ArrayList<Store>> task = new CommonAsyncTask<ArrayList<Store>>(this, command);
        state.addTaskAndExecute(task, null);
    }

    private class GetCitiesCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<City>> {

        @Override
        public void onErrorExecute(CommandResult<ArrayList<City>> data) {
            super.onErrorExecute(data);
            setDataState(STATE.failure);
            // A location parked by onConnected is looked up now; otherwise onLocationDefined
            // decides, returning early if the location client has not reported yet.
            if (getLocationState() == STATE.waiting) {
                getCityByLocation(location);
            }else{
                onLocationDefined();
            }
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<City>> data) {
            super.onPostExecute(data);

            if (data.getData().size() > 0) {
                // both states waiting means the location client connected before the data arrived
                if (getDataState() == STATE.waiting && getLocationState() == STATE.waiting) {
                    setDataState(STATE.success);
                    getCityByLocation(location);
                } else {
                    // Example: cities arrive while the location client is still connecting, so
                    // locationState is none; dataState becomes success and onLocationDefined
                    // returns, leaving onConnected to start the lookup.
                    setDataState(STATE.success);
                    onLocationDefined();
                }
            } else {
                // no cities received, treat data as failed
                setDataState(STATE.failure);
                onLocationDefined();
            }
        }
    }

    /**
     * A successful country load chains straight into getCities, so dataState stays waiting until
     * the cities callback settles it. An error marks the download failed and cities are never
     * requested.
     */
    private class GetCountriesCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Country>> {

        @Override
        public void onErrorExecute(CommandResult<ArrayList<Country>> data) {
            super.onErrorExecute(data);
            setDataState(STATE.failure);
            if (getLocationState() == STATE.waiting) {
                getCityByLocation(location);
            }else{
                onLocationDefined();
            }
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Country>> data) {
            super.onPostExecute(data);
            // Clearing first keeps a repeated delivery from duplicating countries.
            countries.clear();
            countries.addAll(data.getData());
            getCities();
        }
    }

    private class GetCityByLocationCallback extends CommonAsyncTaskCallbackWithErrors<City> {
        @Override
        public void onPostExecute(CommandResult<City> data) {
            super.onPostExecute(data);
            City city = data.getData();
            cityText.setText(city.toString());
            // The loop does not stop at a match, so if several countries share the id the last
            // one's domain is stored; with no match the stored domain is left as it was.
            for (Country c : countries) {
                if (c.getId() == city.getCountryId()) {
                    // store the domain of the city's country
                    SharedPreferencesUtil.putDomain(SplashActivity.this, c.getDomain());
                }
            }
            // The country id is narrowed to int for storage; clearing the refresh flag below makes
            // later starts go straight to main.
            SharedPreferencesUtil.putCountryId(SplashActivity.this, (int) city.getCountryId());
            SharedPreferencesUtil.putCityId(SplashActivity.this, city.getId());
            SharedPreferencesUtil.putNeedToRefreshCityId(SplashActivity.this, false);
            setLocationState(STATE.success);
            onLocationDefined();
        }

        @Override
        public void onErrorExecute(CommandResult<City> data) {
            super.onErrorExecute(data);
            // A failed lookup with a successful download leads to the location-not-found screen.
            setLocationState(STATE.failure);
            onLocationDefined();
        }
    }

    public void setDataState(STATE dataState) {
        this.dataState = dataState;
    }

    public STATE getDataState() {
        return dataState;
    }

    public void setLocationState(STATE locationState) {
        this.locationState = locationState;
    }

    public STATE getLocationState() {
        return locationState;
    }
}
