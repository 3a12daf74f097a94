/*
 * Command message body carrying an integer type and a payload kept as raw JSON text.
 */
package com.baijiahulian.hermes.models;

import com.baijiahulian.hermes.IMEnvironment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class IMCmdMessageBody implements IMMessageBody {
    private int type;
    private String payload;

    public int getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toJsonString() {
        return IMEnvironment.getInstance().getGson().toJson(this);
    }

    @Override
    public void initWithJsonString(String json) {
        JsonObject rootObject = new JsonParser().parse(json).getAsJsonObject();
        // A missing key yields null here and the call throws.
        this.type = rootObject.get("type").getAsInt();
        // toString stores the payload's JSON text, so a string value keeps its surrounding quotes.
        this.payload = rootObject.get("payload").toString();
    }
}
