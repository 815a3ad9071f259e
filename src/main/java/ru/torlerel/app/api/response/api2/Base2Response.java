package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every API2 reply: {"error":{"err_code":0,"err_desc":""},"data":...}; subclasses add "data".
 */
public class Base2Response {

    @SerializedName("error")
    public ErrorObject error;

    public static class ErrorObject {
        @SerializedName("err_code")
        public Integer err_code;
        @SerializedName("err_desc")
        public String err_desc;
    }
}
