package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (no registry serves the Fabric SDK): starts no kit and sends nothing
 * anywhere. Only the members the app calls.
 */
public class Fabric {
    private static Fabric sInstance;

    public static Fabric with(Fabric fabric) {
        sInstance = fabric;
        return fabric;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
