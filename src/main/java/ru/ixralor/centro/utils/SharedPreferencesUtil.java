/*
 * Reads and writes the app's settings in the default SharedPreferences of whatever Context is
 * passed in, so all calls share one store and the class itself holds no state. Typed static pairs
 * cover the city and country ids, the price bounds, the currency, the domain, and the refresh and
 * notification flags, each with its own key constant and default. Instance methods give generic
 * string, boolean and float access by any key. All puts go through saveChanges, which applies
 * asynchronously, while clear commits synchronously. getDomain and getEmptyImageURL turn the
 * stored domain into https URLs.
 */
package ru.ixralor.centro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.ixralor.centro.activities.SplashActivity;

/**
 * Lint warns about editors that are not committed in the same method, but here each put hands its
 * editor to saveChanges, which applies it.
 */
@SuppressLint("CommitPrefEdits")
public class SharedPreferencesUtil {

    /**
     * Each key holds one type only: ints for CITY_ID, COUNTRY_ID, MIN_PRICE and MAX_PRICE,
     * booleans for the REFRESH_ keys and NOTIFY_ENABLED, and strings for CURRENCY and DOMAIN.
     * Reading a key with another type's getter makes SharedPreferences throw ClassCastException.
     */
    public static final String CITY_ID = "CITY_ID";
    public static final String COUNTRY_ID = "COUNTRY_ID";
    public static final int DEFAULT_CITY = 1;
    public static final int DEFAULT_COUNTRY = 1;
    public static final String MIN_PRICE = "MIN_PRICE";
    public static final String MAX_PRICE = "MAX_PRICE";
    public static final String REFRESH_CITY_ID = "REFRESH_CITY_ID";
    public static final String REFRESH_GEOFENCES = "REFRESH_GEOFENCES";
    public static final String CURRENCY = "CURRENCY";
    public static final String DOMAIN = "DOMAIN";
    public static final String DEFAULT_DOMAIN = "shop.example";
    public static final String DEFAULT_CURRENCY = "RUR";
    /**
     * Appended directly after the domain, so it must keep its leading slash.
     */
    public static final String EMPTY_IMAGE_URL_FOR_PRODUCT = "/uploads/product/no_img.jpg";
    public static final int DEFAULT_MIN_PRICE = 0;
    /**
     * getMinPrice and getMaxPrice return this range, 0 to 3000, until putMinPrice or putMaxPrice
     * stores a value.
     */
    public static final int DEFAULT_MAX_PRICE = 3000;

    public static final String NOTIFY_ENABLED = "NOTIFY_ENABLED";

    /**
     * Each call looks up the default preferences file for the app's package, so any Context of the
     * app reaches the same store.
     */
    private static SharedPreferences getSharedPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a following get
     * already sees the new value.
     */
    private static void saveChanges(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public String getString(final Context context, final String key) {
        SharedPreferences settings = getSharedPreferences(context);
        // A missing key reads as the empty string, not null.
        return settings.getString(key, "");
    }

    public String getString(final Context context, final String key,
                            final String defaultValue) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getString(key, defaultValue);
    }

    public boolean getBoolean(final Context context, final String key,
                              final boolean defValue) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getBoolean(key, defValue);
    }

    public float getFloat(final Context context, final String key,
                          final float defValue) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getFloat(key, defValue);
    }

    public void clear(final Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.clear();
        // commit() blocks until the file is written, unlike the apply used by every put. After it,
        // every getter here returns its default.
        editor.commit();
    }

    public void putString(final Context context, final String key,
                          final String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        saveChanges(editor);
    }

    public void putBoolean(final Context context, final String key,
                           final boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        saveChanges(editor);
    }

    public void putFloat(final Context context, final String key,
                         final float value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putFloat(key, value);
        saveChanges(editor);
    }

    public static void putRefreshGeofences(final Context context, final boolean refreshGeofences) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(REFRESH_GEOFENCES, refreshGeofences);
        SharedPreferencesUtil.saveChanges(editor);
    }

    public static boolean getRefreshGeofences(final Context context) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        // Defaults to true, so geofences count as needing a refresh until a value is stored. The
        // notify and city-refresh flags below also default to true.
        return settings.getBoolean(REFRESH_GEOFENCES, true);
    }

    public static void putNotifyEnabled(final Context context, final boolean notifyEnabled) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(NOTIFY_ENABLED, notifyEnabled);
        SharedPreferencesUtil.saveChanges(editor);
    }

    public static boolean getNotifyEnabled(final Context context) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        return settings.getBoolean(NOTIFY_ENABLED, true);
    }

    public static void putCityId(final Context context, final int cityId) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CITY_ID, cityId);
        SharedPreferencesUtil.saveChanges(editor);
    }

    public static void putCountryId(final Context context, final int countryId) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(COUNTRY_ID, countryId);
        SharedPreferencesUtil.saveChanges(editor);
    }

    public static int getCityId(final Context context) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        return settings.getInt(CITY_ID, DEFAULT_CITY);
    }

    public static int getCountryId(final Context context) {
        final SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        return settings.getInt(COUNTRY_ID, DEFAULT_COUNTRY);
    }

    public static void putNeedToRefreshCityId(final Context context, final boolean needToRefresh) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(REFRESH_CITY_ID, needToRefresh);
        SharedPreferencesUtil.saveChanges(editor);
    }

    public static boolean needToRefreshCityId(final Context context) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        return settings.getBoolean(REFRESH_CITY_ID, true);
    }

    public static void putMaxPrice(final Context context, final int maxPrice) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(MAX_PRICE, maxPrice);
        SharedPreferencesUtil.saveChanges(editor);
    }

    public static void putMinPrice(final Context context, final int minPrice) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(MIN_PRICE, minPrice);
        SharedPreferencesUtil.saveChanges(editor);
    }

    public static int getMinPrice(final Context context) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        return settings.getInt(MIN_PRICE, DEFAULT_MIN_PRICE);
    }

    public static int getMaxPrice(final Context context) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        return settings.getInt(MAX_PRICE, DEFAULT_MAX_PRICE);
    }

    public static void putCurrency(final Context context, final String currency) {
        SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CURRENCY, currency);
        SharedPreferencesUtil.saveChanges(editor);
    }

    public static String getCurrency(final Context context) {
        final SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        return settings.getString(CURRENCY, DEFAULT_CURRENCY);
    }

    public static void putDomain(final Context context, final String domain) {
        final SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(DOMAIN, domain);
        SharedPreferencesUtil.saveChanges(editor);
    }

    public static String getDomain(final Context context) {
        final SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        String domain =  settings.getString(DOMAIN, DEFAULT_DOMAIN);
        // A stored empty string is replaced by DEFAULT_DOMAIN only when the caller is
        // SplashActivity; with any other context the URL is built from the empty string as is.
        if(domain.equals("") && context instanceof SplashActivity) {
            domain = DEFAULT_DOMAIN;
        }
        return "https://" + domain + "/mobile/";
    }

    public static String getEmptyImageURL(final Context context) {
        final SharedPreferences settings = SharedPreferencesUtil.getSharedPreferences(context);
        String domain =  settings.getString(DOMAIN, DEFAULT_DOMAIN);
        if(domain.equals("") && context instanceof SplashActivity) {
            domain = DEFAULT_DOMAIN;
        }
        return "https://" + domain + EMPTY_IMAGE_URL_FOR_PRODUCT;
    }
}
