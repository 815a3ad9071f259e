package ru.torlerel.app.api.response.api2.common;

import android.support.v4.util.ObjectsCompat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * A single stake. Fields without SerializedName are still bound by Gson under their own names.
 */
public class Stake2 implements Serializable {
    /**
     * Параметры приходят в разном виде, например:
     * "o": "15"
     * "o": 15
     */
    @SerializedName("o")
    public int o;
    @SerializedName("id")
    public long id;
    @SerializedName("v")
    public Double v;
    @SerializedName("p")
    public Float p;
    @SerializedName("se")
    public Integer se;
    @SerializedName("c")
    public Integer c;
    @SerializedName("m")
    public Boolean m;
    @SerializedName("u")
    public float u;
    @SerializedName("i")
    public String i;
    @SerializedName("n")
    public String n;
    @SerializedName("apid")
    public String apid;
    @SerializedName("e")
    public Integer e;
    @SerializedName("ma")
    public Integer ma;

    @SerializedName("sh")
    public String sh;

    /**
     * sport_id, old_v, max, mh, cn, live and market_data are not shown being filled by this class.
     */
    public Long sport_id;

    public Double old_v;
    public Integer max; // max bet

    public String mh;
    public String cn;

    public Boolean live; // BetCard
    public String market_data; // BetCard

    /**
     * NONE when either value is missing or the two are equal. Otherwise it compares the
     * two, e.g. old_v 1.85 and v 1.90 gives RISE.
     */
    @NotNull
    public ChangeType getChange() {
        if ((old_v == null) || (v == null) || old_v.equals(v)) {
            return ChangeType.NONE;
        }

        return old_v < v ? ChangeType.RISE : ChangeType.FALL;
    }

    public enum ChangeType {
        NONE,
        RISE,
        FALL
    }

    /**
     * Equality needs id, n, v, i, p and apid all to match; a missing one matches only a missing
     * one. Any other type falls back to Object identity.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof Stake2) {
            Stake2 stake = (Stake2) o;
            result = (id == stake.id) && ObjectsCompat.equals(n, stake.n) && ObjectsCompat.equals(v, stake.v) && ObjectsCompat.equals(i, stake.i)
                    && ObjectsCompat.equals(p, stake.p) && ObjectsCompat.equals(apid, stake.apid);
        } else {
            result = super.equals(o);
        }

        return result;
    }
}
