/*
 * Flat Gson model of one match, shared by reply types that extend it. Primitive fields (id, max,
 * t, t1, t2, bl) default to 0 or false when their key is missing, while the boxed and String
 * fields stay null. Callers therefore cannot tell an absent primitive from a real zero.
 */
package ru.torlerel.app.api.response.api2.common;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Match2 {
    @SerializedName("id")
    public long id;

    @SerializedName("sn")
    public String sn;
    @SerializedName("cn")
    public String cn;

    @SerializedName("sid")
    public Long sid;

    @SerializedName("so")
    public Long so;

    @SerializedName("n")
    public String n;

    @SerializedName("b")
    public String b;

    /**
     * Read as a String here, so a numeric "co" in the JSON arrives as text.
     */
    @SerializedName("co")
    public String co;

    @SerializedName("max")
    public int max;

    @SerializedName("ms")
    public Integer ms;

    /**
     * Primitive long, unlike the Long timestamp in Matches2Response, so a missing "t" gives 0
     * instead of null.
     */
    @SerializedName("t")
    public long t;

    @SerializedName("t1")
    public int t1;

    @SerializedName("t2")
    public int t2;

    @SerializedName("sc")
    public String sc;

    /**
     * BigDecimal keeps the freebet amount and minimum coefficient exact, with no float rounding.
     */
    @SerializedName("freebet_sum")
    public BigDecimal freebet_sum;

    @SerializedName("freebet")
    public Boolean freebet;

    @SerializedName("bl")
    public boolean bl;

    @SerializedName("bonus5_min_koef")
    public BigDecimal bonus5_min_koef;

    @SerializedName("c1")
    public String c1;
    @SerializedName("c2")
    public String c2;

    @SerializedName("ball")
    public String ball;
}
