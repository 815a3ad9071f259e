/*
 * Orders items by getDate ascending; Long.compare avoids the overflow that subtracting two longs
 * could give.
 */
package ru.torlerel.app.helpers;

import java.util.Comparator;

/**
 * The earliest start first.
 */
public class DateComparator implements Comparator<DateComparator.IDate> {

    public interface IDate {
        long getDate();
    }

    @Override
    public int compare(IDate a, IDate b) {
        return Long.compare(a.getDate(), b.getDate());
    }
}
