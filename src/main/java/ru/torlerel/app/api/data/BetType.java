package ru.torlerel.app.api.data;

/**
 * How the basket is bet; the server's bet_type is 1, 2 and 3 in this order.
 */
public enum BetType {
    Single, Express, System
}
