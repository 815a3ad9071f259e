/*
 * Adds no fields, so callers can check only the inherited error envelope.
 */
package ru.torlerel.app.api.response.api2;

public class ChangePassword2Response extends Base2Response {
}
