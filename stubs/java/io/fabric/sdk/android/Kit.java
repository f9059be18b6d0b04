/*
 * Stand-in for the Fabric SDK, which no registry serves: a kit that Fabric.with starts.
 */
package io.fabric.sdk.android;

/**
 * Fabric's Kit declares abstract methods; none here.
 */
public abstract class Kit {
}
