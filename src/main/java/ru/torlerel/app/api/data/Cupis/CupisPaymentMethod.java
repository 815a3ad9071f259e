package ru.torlerel.app.api.data.Cupis;

import java.io.Serializable;

/**
 * A CUPIS way to pay in or out: the provider the server knows it by, the reference of a saved
 * card or wallet ("" when there is none), the title shown and its icon.
 */
public abstract class CupisPaymentMethod implements Serializable {
    public final String provider;
    public final String ref_id;
    public final String title;
    public final Image image;

    protected CupisPaymentMethod(String provider, String ref_id, String title, int iconRes) {
        this.provider = provider;
        this.ref_id = ref_id;
        this.title = title;
        this.image = new Image(iconRes);
    }

    /**
     * An icon from the app's drawables.
     */
    public static class Image implements Serializable {
        public final boolean isResource;
        public final int ResId;

        public Image(int resId) {
            isResource = true;
            ResId = resId;
        }
    }
}
