package ru.torlerel.app.api.response;

/**
 * The update host's reply; the app reads no field of it.
 */
public class UpdateAppResponse {
}
