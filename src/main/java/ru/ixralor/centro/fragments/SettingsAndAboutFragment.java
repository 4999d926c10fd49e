/*
 * Settings and about screen: it holds the notification switch, a country spinner, a city field
 * with autocomplete, a support-mail button and social-page links. The lists of countries and
 * cities load asynchronously through CommonAsyncTaskState in onResume, and the callbacks fill the
 * shared lists and then enable the pickers. A new choice is kept only in the selected ids while
 * the screen is open. It is written to SharedPreferencesUtil in onPause by checkInput, which then
 * marks cached data and geofences for a refresh. Lifecycle order matters: onCreateView finds the
 * views, onViewCreated runs init, onActivityCreated attaches listeners, and onResume starts
 * loading.
 */
package ru.ixralor.centro.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import ru.ixralor.centro.CentroApplication;
import ru.ixralor.centro.R;
import ru.ixralor.centro.adapters.CitySpinnerAdapter;
import ru.ixralor.centro.adapters.LocationSpinnerAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.GetCountriesCommand;
import ru.ixralor.centro.command.db.DBGetCitiesByCountry;
import ru.ixralor.centro.data.City;
import ru.ixralor.centro.data.Country;
import ru.ixralor.centro.services.GeofenceService;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.AutoCompleteTextViewInstantFilter;

public class SettingsAndAboutFragment extends Fragment{

    /**
     * Tracker category settings
     * */
    private static final String category = "Settings";

    private ToggleButton notificationSwitchButton;
    private Spinner countrySpinner;
    private AutoCompleteTextViewInstantFilter citySpinner;
    private Button supportButton;
    private ImageButton vkButton;
    private ImageButton twitterButton;
    private ImageButton fbButton;
    private ImageButton instaButton;
    private ImageButton odnoklassButton;

    private LocationSpinnerAdapter countrySpinnerAdapter;

    /**
     * Runs the loading tasks; it is attached in onResume and detached in onPause, and a new
     * instance is created each time init runs.
     */
    private CommonAsyncTaskState state;
    /**
     * Backing list of countrySpinnerAdapter, so GetCountriesCallback refills it in place rather
     * than replacing it, and position indexes in the spinner listener refer to it.
     */
    private ArrayList<Country> countries;
    private ArrayList<City> cities;

    /**
     * Country id saved in preferences; checkInput updates it after a save so a later resume
     * compares against the new pair.
     */
    private int currentCountryId;
    /**
     * Pending country choice, or -1 when none has been made since init.
     */
    private int selectedCountryId;

    private int currentCityId;
    private int selectedCityId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Установка заголовка на нашем ActionBar
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.activity_main_menu_settings_label);

        // Получаем View нашего Layout`а
        View view = inflater.inflate(R.layout.fragment_setting_about, container, false);

        // Список выбора страны/города
        countrySpinner = (Spinner)view.findViewById(R.id.settings_country_spinner);

        citySpinner = (AutoCompleteTextViewInstantFilter) view.findViewById(R.id.settings_city_spinner);
        citySpinner.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));

        // Свитчер управления уведомлениями
        TextView switchLabel = (TextView)view.findViewById(R.id.settings_switch_label);
        switchLabel.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
        notificationSwitchButton = (ToggleButton)view.findViewById(R.id.settings_notification_switch_btn);
        // The saved state is applied before initListeners attaches the change listener, so this
        // does not write the preference again or send a tracker event.
        notificationSwitchButton.setChecked(SharedPreferencesUtil.getNotifyEnabled(getActivity()));

        TextView logoLabel = (TextView) view.findViewById(R.id.about_logo_label);
        logoLabel.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Light.ttf"));

        supportButton = (Button)view.findViewById(R.id.about_support_button);
        supportButton.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));

        // Социальные кнопки
        vkButton = (ImageButton)view.findViewById(R.id.about_social_vk_button);
        twitterButton = (ImageButton)view.findViewById(R.id.about_social_twitter_button);
        fbButton = (ImageButton)view.findViewById(R.id.about_social_facebook_button);
        instaButton = (ImageButton)view.findViewById(R.id.about_social_instagramm_button);
        odnoklassButton = (ImageButton)view.findViewById(R.id.about_social_odnok_button);

        // Списки выбора страны/города активируются только после загрузки данных
        countrySpinner.setEnabled(false);
        citySpinner.setEnabled(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run before onResume, which uses state and currentCountryId.
        init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here, after the views exist and init has built the country
        // adapter.
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        state.attach();

        // Both loads run on every resume; cities are requested for the saved country without
        // waiting for the countries to arrive.
        getCountries();

        getCities(currentCountryId);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detached before checkInput so that results finishing after this point are not applied to
        // a paused screen.
        state.detach();

        // Saving happens on leaving the screen; the boolean result is not used here.
        checkInput();

        citySpinner.clearFocus();
        hideKeyboard();
    }

    /**
     * Метод инициализации
     * */
    private void init(){
        state = new CommonAsyncTaskState();

        // Existing lists are kept when the fragment instance outlives its view, so the rebuilt
        // adapter wraps the same data.
        if(countries == null && cities == null){
            countries = new ArrayList<Country>();
            cities = new ArrayList<City>();
        }

        // The raw List cast lets the country list be passed to LocationSpinnerAdapter's
        // constructor.
        countrySpinnerAdapter = new LocationSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, (List) countries);
        countrySpinner.setAdapter(countrySpinnerAdapter);

        currentCountryId = SharedPreferencesUtil.getCountryId(getActivity());
        // Resetting to -1 means an unchanged screen saves nothing in checkInput.
        selectedCountryId = -1;

        currentCityId = SharedPreferencesUtil.getCityId(getActivity());
        selectedCityId = -1;
    }

    /**
     * Метод инициализации слушателей компонентов
     * */
    private void initListeners(){

        // Обработчик нажатий переключателя Уведомлений/Не уведомлений
        notificationSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written on every toggle, and a Subscribe or Unsubscribe event
                // goes to the app tracker.
                SharedPreferencesUtil.putNotifyEnabled(getActivity(), isChecked);

                Tracker tracker = ((CentroApplication)getActivity().getApplication()).getTracker(CentroApplication.TrackerName.APP_TRACKER);
                String action = isChecked ? "Subscribe" : "Unsubscribe";
                tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
            }
        });

        citySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City selectedCity = (City)parent.getItemAtPosition(position);
                // Picking the already saved city changes nothing; another city also sets the
                // pending country from the city itself, so both ids stay consistent.
                if(currentCityId != selectedCity.getId()){
                    selectedCountryId = (int)selectedCity.getCountryId();
                    selectedCityId = selectedCity.getId();
                    citySpinner.setText(selectedCity.toString());
                    citySpinner.invalidate();
                }
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A reload happens when the row differs from the saved country, or from a pending
                // country choice. With saved 1 and pending -1, the selection of the saved row
                // after loading does not reload. With pending 2, selecting country 1 again does
                // reload.
                if(currentCountryId != countries.get(position).getId() ||
                    (selectedCountryId != -1 && selectedCountryId != countries.get(position).getId())){
                    selectedCountryId = (int)countries.get(position).getId();
                    getCities(selectedCountryId);
                    // The city field stays disabled until GetCitiesCallback delivers the new
                    // country's cities.
                    citySpinner.setEnabled(false);
                    countrySpinner.invalidate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        if(vkButton != null)
            vkButton.setOnClickListener(socialButtonsOnClickListener);
        if(twitterButton != null)
            twitterButton.setOnClickListener(socialButtonsOnClickListener);
        if(fbButton != null)
            fbButton.setOnClickListener(socialButtonsOnClickListener);
        if(instaButton != null)
            instaButton.setOnClickListener(socialButtonsOnClickListener);
        if(odnoklassButton != null)
            odnoklassButton.setOnClickListener(socialButtonsOnClickListener);

        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto URI with ACTION_SENDTO limits the chooser to mail apps, and the subject
                // comes from resources.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent.setData(Uri.parse("mailto:support@shop.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.action_send_email_subject));
                try {
                    // If no app can handle the intent, a short toast is shown instead of crashing.
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.action_send_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.action_send_email_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Метод запуска в потоке получения всех стран
     * */
    private void getCountries(){
        Command<ArrayList<Country>> getCountries = new GetCountriesCommand();
        CommonAsyncTask<ArrayList<Country>> getCountriesTask =
                new CommonAsyncTask<ArrayList<Country>>(getActivity(), getCountries);
        // GetCountriesCallback receives the result.
        state.addTaskAndExecute(getCountriesTask, new GetCountriesCallback());
    }

    /**
     * Метод запуска в потоке получения списка городов по id страны
     * */
    private void getCities(int countryId){
        // Cities come from the local database command for the given country id.
        Command<ArrayList<City>> getCities = new DBGetCitiesByCountry(countryId);
        CommonAsyncTask<ArrayList<City>> getCitiesTask =
                new CommonAsyncTask<ArrayList<City>>(getActivity(), getCities);
        state.addTaskAndExecute(getCitiesTask, new GetCitiesCallback());
    }

    /**
     * Метод скрытия виртуальной клавиатуры
     * */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only when the activity has a focused view with a window token.
        if(getActivity() != null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null){
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Метод открытия указанной по ссылке страницы
     * */
    private void openUrl(String url){
        Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        startActivity(i);
    }

    /**
     * Метод обработки нажатий на соцальные кнопки
     * */
    private View.OnClickListener socialButtonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each social button id maps to a link string resource, and any other id is ignored.
            switch (v.getId()){
                case R.id.about_social_vk_button:{
                    openUrl(getResources().getString(R.string.centro_vk_link));
                    break;
                }
                case R.id.about_social_facebook_button:{
                    openUrl(getResources().getString(R.string.centro_facebook_link));
                    break;
                }
                case R.id.about_social_odnok_button:{
                    openUrl(getResources().getString(R.string.centro_odnoklassniki_link));
                    break;
                }
                case R.id.about_social_twitter_button:{
                    openUrl(getResources().getString(R.string.centro_twitter_link));
                    break;
                }
                case R.id.about_social_instagramm_button:{
                    openUrl(getResources().getString(R.string.centro_instagramm_link));
                    break;
                }
            }
        }
    };

    /**
     * Класс, наследующий интерфейс обработчика, который выполняет методы
     * после получения списка стран
     * */
    private class GetCountriesCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Country>> {

        @Override
        public void onErrorExecute(CommandResult<ArrayList<Country>> result) {
            super.onErrorExecute(result);
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Country>> result) {
            super.onPostExecute(result);
            // The list is cleared first so that repeated resumes do not duplicate countries.
            countries.clear();

            countries.addAll(result.getData());

            // On an empty result the spinner stays disabled and nothing is selected.
            if(countries.size() == 0)
                return;

            // indexOf relies on Country equality matching an instance built only from the id; if
            // the saved country is absent, the default selection stays.
            int currentCountryIndex = countries.indexOf(new Country(currentCountryId));
            if(currentCountryIndex != -1){
                countrySpinner.setSelection(currentCountryIndex);
            }
            // The adapter is notified after the selection and the enabling follows, so the user
            // only sees the filled list.
            countrySpinnerAdapter.notifyDataSetChanged();
            countrySpinner.setEnabled(true);
        }
    }

    /**
     * Класс, наследующий интерфейс обработчика, который выполняет методы
     * после получения списка городов
     * */
    private class GetCitiesCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<City>> {

        @Override
        public void onErrorExecute(CommandResult<ArrayList<City>> result) {
            super.onErrorExecute(result);
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<City>> result) {
            super.onPostExecute(result);
            cities.clear();

            cities.addAll(result.getData());

            // The saved city id is read from preferences rather than currentCityId.
            int cityId = SharedPreferencesUtil.getCityId(getActivity());
            int currentCityIndex = cities.indexOf(new City(cityId));
            if(currentCityIndex != -1) {
                // The pending city follows the text shown, so a city of another country chosen
                // before switching back is not saved with this country.
                selectedCityId = cityId;
                citySpinner.setText(cities.get(currentCityIndex).toString());
            }else if(!cities.isEmpty()){
                // Fallback when the saved city is not in this country. If the saved city is 10 and
                // the list starts with city 20, city 20 becomes pending and is shown. It is saved
                // in onPause only if a country is also pending.
                selectedCityId = cities.get(0).getId();
                citySpinner.setText(cities.get(0).toString());
            }
            // A new adapter is built over the shared cities list on each load.
            citySpinner.setAdapter(new CitySpinnerAdapter(getActivity(), cities));
            citySpinner.setEnabled(true);
        }
    }

    /**
     * Метод проверки, были согласованы данные введённые/выбранные пользователем
     * */
    private boolean checkInput(){
        boolean returnFlag = false;

        // Clears the need-to-refresh-city flag whenever this screen is paused.
        if(SharedPreferencesUtil.needToRefreshCityId(getActivity())){
            SharedPreferencesUtil.putNeedToRefreshCityId(getActivity(), false);
        }

        // Three cases. If the pending city equals the saved one, nothing is written. If either
        // pending id is -1, nothing is written. Otherwise country, domain and city are saved.
        // Example: saved 1/10, user picks country 2, first city 20, so 2/20 is saved and the
        // refresh runs.
        if(selectedCityId != -1 && currentCityId == selectedCityId){
            returnFlag = true;
        }else if(selectedCityId == -1 || selectedCountryId == -1){
            returnFlag = false;
        }else{
            // The domain is taken from the loaded country whose id equals the pending one, so the
            // countries list must still hold it.
            SharedPreferencesUtil.putCountryId(getActivity(), selectedCountryId);
            SharedPreferencesUtil.putDomain(getActivity(), countries.get(countries.indexOf(new Country(selectedCountryId))).getDomain());
            SharedPreferencesUtil.putCityId(getActivity(), selectedCityId);
            // The saved pair is now the current one, for a resume that keeps this view.
            currentCountryId = selectedCountryId;
            currentCityId = selectedCityId;

            // Any saved location change invalidates data tied to the previous city.
            setRefreshDataNeeded();

            returnFlag = true;
        }

        return returnFlag;
    }

    /**
     * Метод установки флагов, что данные в кэше не соответствуют
     * местоположению пользователя и их необходимо обновить
     * */
    private void setRefreshDataNeeded(){
        // Flags geofences to be rebuilt and asks GeofenceService to remove the current ones.
        SharedPreferencesUtil.putRefreshGeofences(getActivity(), true);

        GeofenceService.start(getActivity(), GeofenceService.Action.REMOVE);

        // Each cached section is marked to load again on its next use.
        CacheUtils.setDealsLoadNeed(true);
        CacheUtils.setCatalogsLoadNeed(true);
        CacheUtils.setLookbookLoadNeed(true);
        CacheUtils.setNewsLoadNeed(true);
        CacheUtils.setStoresLoadNeed(true);
    }


}
