/*
 * Reply model for an organisation's certification record. Both the outer class and Result are
 * Serializable, so the whole record can be written with Java serialization.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class AuthenticationInfo extends BaseResultModel implements Serializable{
    public Result data;

    @Override
    public Object getResult() {
        // Never returns null. When data is missing, a fresh Result comes back with null strings
        // and zero ints, so callers can read fields without a null check.
        return data == null ? new Result() : data;
    }

    public static class Result implements Serializable{
        public String name;
        public String contacts;
        public String bizLicense;
        public String bizLicenseUrl;
        public String schLicense;
        public String schLicenseUrl;
        public String idCardUrl;
        public String idCardManUrl;
        public String idCard;
        public int auditStatus;
        public String rejectReason;
        public int orgType;
        public int idCardType;
        public int schLicenseType;
        public String shortName;
    }
}
