package ru.torlerel.app.api.response;

/**
 * The old API's match result; the app reads no field of it.
 */
public class MatchResultResponse extends BaseResponse {
}
