package ru.torlerel.app.helpers;

import java.util.Comparator;

/**
 * By title, ignoring case; items without a title go last.
 */
public class AlphabetComparator implements Comparator<AlphabetComparator.ITitle> {

    public interface ITitle {
        String getTitle();
    }

    @Override
    public int compare(ITitle a, ITitle b) {
        String ta = a.getTitle(), tb = b.getTitle();
        if (ta == null || tb == null) return ta == null ? (tb == null ? 0 : 1) : -1;
        return ta.compareToIgnoreCase(tb);
    }
}
