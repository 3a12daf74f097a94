package com.dralania.org.api.model;

/**
 * Request body for submitting authentication; it is not a result model.
 */
public class AuthenticationCommitModel {

    /**
     * 机构名
     */
    public String name;
    /**
     * 法人姓名
     */
    public String contacts;
    /**
     * 营业执照号
     * 个人填写身份证
     */
    public String bizLicense;
    /**
     * 教办证号
     */
    public String schLicense;
    /**
     * 营业执照
     */
    public int bizLicenseStorageId;
    /**
     * 教办证
     */
    public int schLicenseStorageId;

    /**
     * 企业联系人
     * 法人身份证
     */
    public int idCardStorageId;

    /**
     * 经办人身份证
     */
    public int idCardManStorageId;

    /**
     * 0 机构
     * 1 个人
     */
    public int orgType;

    /**
     * 身份证号
     */
    public String idCard;


    public int idCardType;//0：大陆 1:港澳台 2： 海外
    public int schLicenseType;//0：大陆 1:海外

}
