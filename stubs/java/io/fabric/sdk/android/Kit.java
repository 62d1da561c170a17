// Stand-in for the Fabric SDK: the type of the kits handed to Fabric; nothing is reported.
package io.fabric.sdk.android;

public abstract class Kit {
}
