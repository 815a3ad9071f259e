/*
 * A fixed, read-only list of the countries offered at phone login, each with a display name, a
 * flag image and a calling code.
 */
package ru.torlerel.app.helpers;

import android.support.annotation.DrawableRes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.torlerel.app.R;

/**
 * Countries offered for a phone login, with their flag and calling code (without "+").
 */
public class PhoneHelper {
    public static class Country {
        public final String name;
        @DrawableRes
        public final int flag;
        public final String code;

        public Country(String name, @DrawableRes int flag, String code) {
            this.name = name;
            this.flag = flag;
            this.code = code;
        }
    }

    /**
     * Adding to or removing from this list throws UnsupportedOperationException. Russia and
     * Kazakhstan share code 7, so a calling code alone does not tell which country was picked.
     */
    public static final List<Country> mCountries = Collections.unmodifiableList(Arrays.asList(
            new Country("Россия", R.drawable.flag_ru, "7"),
            new Country("Казахстан", R.drawable.flag_kz, "7"),
            new Country("Грузия", R.drawable.flag_ge, "995"),
            new Country("Украина", R.drawable.flag_ua, "380"),
            new Country("Беларусь", R.drawable.flag_by, "375"),
            new Country("Армения", R.drawable.flag_am, "374")
    ));
}
