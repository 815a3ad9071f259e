/*
 * Maps the sports list reply onto items that report their sort position through OrderComparator's
 * IOrder.
 */
package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.torlerel.app.helpers.OrderComparator;

/**
 * List of sports under the "data" key.
 */
public class Sports2Response extends Base2Response {

    @SerializedName("data")
    public ArrayList<SportItem> data;

    public static class SportItem implements OrderComparator.IOrder {
        @SerializedName("id")
        public long id;
        @SerializedName("n")
        public String name;
        @SerializedName("so")
        public Integer order;
        @SerializedName("co")
        public Integer count;

        @Override
        public int getOrder() {
            // A missing "so" sorts as 0. For example, an item with null order ties with one whose
            // order is an explicit 0.
            return order == null ? 0 : order;
        }
    }
}
