// Stand-in for Fabric (io.fabric.sdk.android, not served): a library Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
