/*
 * Orders items by getOrder ascending; Integer.compare keeps large or negative values correct where
 * subtraction could overflow.
 */
package ru.torlerel.app.helpers;

import java.util.Comparator;

/**
 * Ascending by the server's order value.
 */
public class OrderComparator implements Comparator<OrderComparator.IOrder> {

    public interface IOrder {
        int getOrder();
    }

    @Override
    public int compare(IOrder a, IOrder b) {
        return Integer.compare(a.getOrder(), b.getOrder());
    }
}
