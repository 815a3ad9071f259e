/*
 * Adds to Base2Response only a status string read from the reply's "status" key.
 */
package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

public class SetToken2Response extends Base2Response {

    @SerializedName("status")
    public String status;
}
