/*
 * Keeps "load needed" flags in a private SharedPreferences file, one per content kind: deals,
 * catalogs, countries, cities, news, looks and stores. initCache must run before any other method,
 * because it assigns the static preferences field that every getter and setter dereferences. It
 * also wipes the file, so every flag reads true again after each init. Getters fall back to true
 * when a key is absent, and setters write with commit().
 */
package ru.ixralor.centro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtils {
    /**
     * Null until initCache runs, so any getter or setter called earlier throws
     * NullPointerException.
     */
    private static SharedPreferences cacheSharedPreferences;

    private static final String CACHE_SHARE_PREFERENCES_NAME = "cache_centro_share_preferences";
    private static final String CACHE_SHARE_IS_CATALOG_LOAD_NEED = "CACHE_SHARE_IS_CATALOG_LOAD_NEED";
    private static final String CACHE_SHARE_IS_DEALS_LOAD_NEED = "CACHE_SHARE_IS_DEALS_LOAD_NEED";
    private static final String CACHE_SHARE_COUNTRY_LOAD_NEED = "CACHE_SHARE_COUNTRY_LOAD_NEED";
    private static final String CACHE_SHARE_CITY_LOAD_NEED = "CACHE_SHARE_CITY_LOAD_NEED";
    private static final String CACHE_SHARE_NEWS_LOAD_NEED = "CACHE_SHARE_NEWS_LOAD_NEED";
    private static final String CACHE_SHARE_LOOKBOOK_LOAD_NEED = "CACHE_SHARE_LOOKBOOK_LOAD_NEED";
    private static final String CACHE_SHARE_STORES_LOAD_NEED = "CACHE_SHARE_STORES_LOAD_NEED";

    private static Context context;

    public static void initCache(Context mContext) {
        context = mContext;
        cacheSharedPreferences = context.getSharedPreferences(CACHE_SHARE_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // Clearing on every init means no flag survives it: afterwards each isXLoadNeed returns
        // true until its setter stores false.
        cacheSharedPreferences.edit().clear().commit();
    }

    public static boolean isDealsLoadNeed() {
        // The default of true makes a missing key, as after the clear in initCache, read as "load
        // needed".
        return cacheSharedPreferences.getBoolean(CACHE_SHARE_IS_DEALS_LOAD_NEED, true);
    }

    public static boolean isCatalogsLoadNeed() {
        return cacheSharedPreferences.getBoolean(CACHE_SHARE_IS_CATALOG_LOAD_NEED, true);
    }

    public static void setDealsLoadNeed(boolean need) {
        // commit() writes synchronously and blocks until the value is on disk; each setter below
        // follows this same pattern.
        cacheSharedPreferences.edit().putBoolean(CACHE_SHARE_IS_DEALS_LOAD_NEED, need).commit();
    }

    public static void setCatalogsLoadNeed(boolean need) {
        cacheSharedPreferences.edit().putBoolean(CACHE_SHARE_IS_CATALOG_LOAD_NEED, need).commit();
    }

    public static boolean isCountryLoadNeed() {
        return cacheSharedPreferences.getBoolean(CACHE_SHARE_COUNTRY_LOAD_NEED, true);
    }

    public static boolean isCityLoadNeed() {
        return cacheSharedPreferences.getBoolean(CACHE_SHARE_CITY_LOAD_NEED, true);
    }

    public static void setCountryLoadNeed(boolean need) {
        cacheSharedPreferences.edit().putBoolean(CACHE_SHARE_COUNTRY_LOAD_NEED, need).commit();
    }

    public static void setCityLoadNeed(boolean need) {
        cacheSharedPreferences.edit().putBoolean(CACHE_SHARE_CITY_LOAD_NEED, need).commit();
    }

    public static boolean isNewsLoadNeed() {
        return cacheSharedPreferences.getBoolean(CACHE_SHARE_NEWS_LOAD_NEED, true);
    }

    public static boolean isLookbookLoadNeed() {
        return cacheSharedPreferences.getBoolean(CACHE_SHARE_LOOKBOOK_LOAD_NEED, true);
    }

    public static void setNewsLoadNeed(boolean need) {
        cacheSharedPreferences.edit().putBoolean(CACHE_SHARE_NEWS_LOAD_NEED, need).commit();
    }

    public static void setLookbookLoadNeed(boolean need) {
        cacheSharedPreferences.edit().putBoolean(CACHE_SHARE_LOOKBOOK_LOAD_NEED, need).commit();
    }

    public static boolean isStoresLoadNeed() {
        return cacheSharedPreferences.getBoolean(CACHE_SHARE_STORES_LOAD_NEED, true);
    }

    public static void setStoresLoadNeed(boolean need) {
        cacheSharedPreferences.edit().putBoolean(CACHE_SHARE_STORES_LOAD_NEED, need).commit();
    }
}
