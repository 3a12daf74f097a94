/*
 * Stores a location's coordinates and address, exposed only through its JSON form.
 */
package com.baijiahulian.hermes.models;

import com.baijiahulian.hermes.IMEnvironment;

/**
 * Location message body: coordinates and address, kept so that the stored body round-trips.
 */
public class IMLocationMessageBody implements IMMessageBody {
    private double lat;
    private double lng;
    private String address;

    @Override
    public String toJsonString() {
        return IMEnvironment.getInstance().getGson().toJson(this);
    }

    @Override
    public void initWithJsonString(String json) {
        // Fields are copied into this object; missing coordinates become 0.0 and a missing address
        // becomes null.
        IMLocationMessageBody model = IMEnvironment.getInstance().getGson().fromJson(json, IMLocationMessageBody.class);
        this.lat = model.lat;
        this.lng = model.lng;
        this.address = model.address;
    }
}
