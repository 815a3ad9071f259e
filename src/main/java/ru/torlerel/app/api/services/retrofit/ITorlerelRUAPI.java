package ru.torlerel.app.api.services.retrofit;

/**
 * The RU API (JSON bodies, see ServiceGenerator.createRuAPIService); the app calls none of it yet.
 */
public interface ITorlerelRUAPI {
}
