/*
 * Adds no fields, so callers can check only the inherited error envelope.
 */
package ru.torlerel.app.api.response.api2.act16;

import ru.torlerel.app.api.response.api2.Base2Response;

public class Act16ShowPeriodResponse extends Base2Response {
}
