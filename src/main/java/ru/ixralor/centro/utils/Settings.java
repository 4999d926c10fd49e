/*
 * Maps lowercase two-letter country codes to Russian country names. The map is a public, mutable
 * HashMap subclass whose instance initializer adds twelve entries.
 */
package ru.ixralor.centro.utils;

import java.util.HashMap;

public class Settings {

    /**
     * The list of countries. Used for getting country name by their code
     */

    public static final HashMap<String, String> CountriesMap = new HashMap<String, String>() {
        {
            put("ru", "Россия");
            put("pl", "Польша");
            put("ua", "Украина");
            put("lv", "Латвия");
            put("lt", "Литва");
            put("si", "Словения");
            put("sk", "Словакия");
            put("kz", "Казахстан");
            put("cn", "Китай");
            put("ch", "Швейцария");
            put("it", "Италия");
            put("ro", "Румыния");
        }
    };
}
