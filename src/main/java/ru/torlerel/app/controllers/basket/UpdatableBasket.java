package ru.torlerel.app.controllers.basket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners of every basket change. Listeners are called on the thread that reports the
 * change.
 */
public class UpdatableBasket<T> {

    public interface IBasketUpdateListener<T> {
        void onBasketUpdate(T count);
    }

    private final List<IBasketUpdateListener<T>> mListeners = new CopyOnWriteArrayList<>();

    public void addUpdateListener(IBasketUpdateListener<T> listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeUpdateListener(IBasketUpdateListener<T> listener) {
        mListeners.remove(listener);
    }

    protected void notifyListeners(T value) {
        for (IBasketUpdateListener<T> listener : mListeners) {
            listener.onBasketUpdate(value);
        }
    }
}
