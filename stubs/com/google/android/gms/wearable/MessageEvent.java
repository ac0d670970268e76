// Stand-in for the Wear OS data layer (Google Play services, com.google.android.gms.wearable): one
// message as its receiver sees it. See MessageClient.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
