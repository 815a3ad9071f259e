package ru.torlerel.app.api.response.api2.cps;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the CUPIS replies: the error code and text sit at the top level. Boxed, so a missing code stays null.
 */
public class CpsResponse {
    @SerializedName("err_code")
    public Integer err_code;
    @SerializedName("err_desc")
    public String err_desc;
}
