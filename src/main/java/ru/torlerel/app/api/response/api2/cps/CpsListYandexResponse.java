package ru.torlerel.app.api.response.api2.cps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's Yandex wallets; each number is also its reference.
 */
public class CpsListYandexResponse extends CpsResponse {
    @SerializedName("data")
    public List<String> data;
}
