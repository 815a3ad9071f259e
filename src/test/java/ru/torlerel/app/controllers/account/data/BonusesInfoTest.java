/*
 * Checks how `BonusesInfoKt.convert` turns the bonus items that Gson reads from a server-style
 * JSON array into typed `Bonus` objects, and how its lookups pick the promo, welcome and freebet
 * entries from that list.
 */
package ru.torlerel.app.controllers.account.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.math.BigDecimal;
import java.util.ArrayList;
import org.junit.Test;
import ru.torlerel.app.api.response.api2.Auth2Response;

/** The account's bonus list as the server's auth and user-info replies fill it. */
public class BonusesInfoTest {

    /**
     * A `TypeToken` is needed because a plain class literal would lose the list's element type,
     * and Gson would then build maps instead of `AuthBonusItem`s.
     */
    private static ArrayList<Auth2Response.AuthBonusItem> items(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<Auth2Response.AuthBonusItem>>() {}.getType());
    }

    @Test
    public void convertKeepsPromoAndWelcomeAndDropsOthers() {
        // Of ids 51, 5 and 50, only 51 (a `BonusPromo`) and 50 (a `BonusWelcom`) stay, in input
        // order; id 5 is dropped.
        ArrayList<Bonus> bonuses = BonusesInfoKt.convert(items("[{\"bonus_id\":51,\"summ\":300,\"min_koef\":1.5},"
                + "{\"bonus_id\":5,\"summ\":100,\"min_koef\":2},{\"bonus_id\":50,\"summ\":700,\"min_koef\":1.8}]"));
        assertEquals(2, bonuses.size());
        assertTrue(bonuses.get(0) instanceof BonusPromo);
        assertEquals(new BigDecimal(300), bonuses.get(0).getSum());
        // 1.5 is exact in binary, so `new BigDecimal(1.5)` equals the parsed rate, scale included.
        assertEquals(new BigDecimal(1.5), bonuses.get(0).getMin_rate());
        assertTrue(bonuses.get(1) instanceof BonusWelcom);
        assertEquals(bonuses.get(0), BonusesInfoKt.getPromo(bonuses));
        assertEquals(bonuses.get(1), BonusesInfoKt.getWelcome(bonuses));
        // No freebet was in the input, so the lookup yields null.
        assertNull(BonusesInfoKt.getFreebet(bonuses));
    }
}
