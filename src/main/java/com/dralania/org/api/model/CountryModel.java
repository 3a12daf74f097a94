/*
 * Serializable bean for one country: its name, its letter group in countryCode, and its calling
 * code. Every field has a plain getter and setter, and nothing is checked or converted, so any
 * field may be null until it is set.
 */
package com.dralania.org.api.model;

import java.io.Serializable;

/**
 * One country of the country list: its name, its letter group and its calling code.
 */
public class CountryModel implements Serializable {
    private String name;
    private String countryCode;
    private String callCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCallCode() {
        return callCode;
    }

    public void setCallCode(String callCode) {
        this.callCode = callCode;
    }
}
