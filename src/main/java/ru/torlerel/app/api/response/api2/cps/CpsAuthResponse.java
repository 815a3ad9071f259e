package ru.torlerel.app.api.response.api2.cps;

import ru.torlerel.app.api.response.api2.Base2Response;

/**
 * Unlike the other CUPIS replies, cps/auth nests its error under "error".
 */
public class CpsAuthResponse extends Base2Response {
}
