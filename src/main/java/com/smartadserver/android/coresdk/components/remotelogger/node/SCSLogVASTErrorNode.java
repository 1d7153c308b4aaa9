/*
 * Log node that supplies its stored JSON object as payload and always reports the type "error".
 */
package com.smartadserver.android.coresdk.components.remotelogger.node;

import org.json.JSONObject;

public class SCSLogVASTErrorNode extends SCSLogNode {

    private JSONObject json;

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public String getType() {
        // Constant, independent of the JSON content.
        return "error";
    }
}
