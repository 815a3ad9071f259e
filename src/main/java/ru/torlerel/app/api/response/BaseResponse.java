package ru.torlerel.app.api.response;

/**
 * Base of the replies of the old query-string API.
 */
public class BaseResponse {
}
