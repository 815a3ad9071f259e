package ru.torlerel.app.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
    /**
     * Formats a server time in Unix seconds as local date and time, e.g. "05.03.2019 18:30".
     */
    public static String timestampToString(long timestamp) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(timestamp * 1000L));
    }
}
