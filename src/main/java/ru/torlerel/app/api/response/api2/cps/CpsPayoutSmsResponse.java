/*
 * Adds nothing, so only the top-level err_code and err_desc are read.
 */
package ru.torlerel.app.api.response.api2.cps;

public class CpsPayoutSmsResponse extends CpsResponse {
}
