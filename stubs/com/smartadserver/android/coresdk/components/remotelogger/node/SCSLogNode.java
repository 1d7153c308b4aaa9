package com.smartadserver.android.coresdk.components.remotelogger.node;

import org.json.JSONObject;

/**
 * Stand-in for Smart AdServer core SDK's remote-logger node (the SDK is not served here): a node
 * gives its type and its JSON for a log entry.
 */
public abstract class SCSLogNode {

    public abstract JSONObject getJson();

    public abstract String getType();
}
