package ru.torlerel.app.helpers;

import java.util.Comparator;

/**
 * The largest max bet first: the most popular events take the highest stakes.
 */
public class PopularComparator implements Comparator<PopularComparator.IMaxBet> {

    public interface IMaxBet {
        long getMaxBet();
    }

    @Override
    public int compare(IMaxBet a, IMaxBet b) {
        return Long.compare(b.getMaxBet(), a.getMaxBet());
    }
}
