package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (no registry serves the Fabric SDK): the base of the kits that
 * {@link Fabric.Builder#kits} takes. Only what the app calls.
 */
public abstract class Kit {
}
