package io.fabric.sdk.android;

// Stand-in for Fabric's Kit (not served here): the base of what Fabric.with takes.

public abstract class Kit {
}
