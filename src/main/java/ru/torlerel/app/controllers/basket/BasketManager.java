package ru.torlerel.app.controllers.basket;

/**
 * Keeps the number of stakes in the basket, as the last basket answer told it.
 */
public class BasketManager extends UpdatableBasket<Integer> {

    private volatile int mCount;

    public int getCount() {
        return mCount;
    }

    /** A null count (an answer without a stakes list) counts as an empty basket. */
    public void onBasketUpdate(Integer count) {
        mCount = count == null ? 0 : count;
        notifyListeners(mCount);
    }
}
