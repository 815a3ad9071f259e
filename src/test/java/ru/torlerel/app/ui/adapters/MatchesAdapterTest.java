/*
 * Checks MatchesAdapter on its own with a response parsed by Gson. A sort chosen before any data
 * arrives must leave the adapter empty. Each filter change after the data arrives must filter the
 * loaded matches again.
 */
package ru.torlerel.app.ui.adapters;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.torlerel.app.api.response.api2.Matches2Response;

/** The day filter and the sort of a championship's matches. */
@RunWith(RobolectricTestRunner.class)
public class MatchesAdapterTest {

    @Test
    public void sortBeforeTheMatchesLoadAndFilterBackToAll() {
        MatchesAdapter adapter = new MatchesAdapter();
        adapter.setSortType(MatchesAdapter.SortType.Alphabetical); // the menu, before the first response
        assertEquals(0, adapter.getItemCount());

        long now = System.currentTimeMillis() / 1000;
        // Match 1 starts now and match 2 three days later (now + 3 × 86400 seconds), so Today
        // keeps 1 match and All shows 2.
        adapter.setResponse(new Gson().fromJson("{\"data\":{\"it\":[{\"id\":1,\"n\":\"A - B\",\"max\":100,\"t\":" + now
                + "},{\"id\":2,\"n\":\"C - D\",\"max\":100,\"t\":" + (now + 3 * 86400) + "}]}}", Matches2Response.class));
        adapter.setFilterType(MatchesAdapter.FilterType.Today);
        assertEquals(1, adapter.getItemCount());
        adapter.setFilterType(MatchesAdapter.FilterType.All);
        assertEquals(2, adapter.getItemCount());
    }
}
