package ru.torlerel.app.helpers;

import java.util.Comparator;

/**
 * Ascending by match state, then the largest max bet first within a state.
 */
public class PopularStateComparator implements Comparator<PopularStateComparator.IMaxBetAndState> {

    public interface IMaxBetAndState {
        long getMaxBet();

        int getMatchState();
    }

    @Override
    public int compare(IMaxBetAndState a, IMaxBetAndState b) {
        int byState = Integer.compare(a.getMatchState(), b.getMatchState());
        return byState != 0 ? byState : Long.compare(b.getMaxBet(), a.getMaxBet());
    }
}
