/*
 * Describes one recommended student dispatch. It holds a dispatch id, contact details, a price
 * string, subject, lesson time, address and way, description, a status, the remaining time,
 * reminder text and colour, an im page, a useMobile string and a lead id, all private behind
 * accessors. getPrice, getSubject, getLessonTime, getLessonAddress, getLessonWay and
 * getDescription swap null or empty values for defaults, so they never return null. isCompleted
 * and isBroken classify dispatch_status against the ORDER_ constants.
 */
package com.dralania.org.api.model;

import android.text.TextUtils;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class RecommendStudentModel extends BaseResultModel implements Serializable {

    /**
     * Status values for dispatch_status run from 1 to 6. Of these, isCompleted tests 3 and
     * isBroken tests 4 and 5.
     */
    public static final int ORDER_WAIT = 1;
    public static final int ORDER_PROCESSING = 2;
    public static final int ORDER_COMPLETED = 3;
    public static final int ORDER_REFUSED_BY_TEACHER = 4;
    public static final int ORDER_REFUSED_BY_TIME_OUT = 5;
    public static final int ORDER_BROKEN_FOR_PROCESSING_TOO_LONG = 6;

    private long dispatch_id;
    private String name;
    private long number;
    private String avatar;
    private String mobile;
    /**
     * price is a string, not a number, so the default in getPrice is a string too.
     */
    private String price;
    private String subject;
    private String lesson_time;
    private String lesson_address;
    private String lesson_way;
    private String description;
    private int dispatch_status;
    private int remain_time;
    private String remind_desc;
    private String remind_color;
    private String im_page;
    private String useMobile;

    private long leadId;

    /**
     * Two int constants, 3 and 5, declared apart from the ORDER_ values. None of the methods in
     * this class read them.
     */
    public static final int OP_TYPE_REFUSE_TIME_OUT = 3;
    public static final int OP_TYPE_REFUSE_DEFAULT = 5;

    public long getLeadId() {
        return leadId;
    }

    public void setLeadId(long leadId) {
        this.leadId = leadId;
    }

    /**
     * Setter names differ from field names. setDispatchId writes dispatch_id, and setStatus writes
     * dispatch_status. The other snake_case fields follow the same camelCase setter pattern.
     */
    public void setDispatchId(long id) {
        this.dispatch_id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setLessonTime(String lesson_time) {
        this.lesson_time = lesson_time;
    }

    public void setLessonAddress(String lesson_address) {
        this.lesson_address = lesson_address;
    }

    public void setLessonWay(String lesson_way) {
        this.lesson_way = lesson_way;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Writes dispatch_status, which getStatus, isCompleted and isBroken read.
     */
    public void setStatus(int dispatch_status) {
        this.dispatch_status = dispatch_status;
    }

    public void setRemainTime(int remain_time) {
        this.remain_time = remain_time;
    }

    public void setRemindDesc(String remind_desc) {
        this.remind_desc = remind_desc;
    }

    public void setRemindColor(String remind_color) {
        this.remind_color = remind_color;
    }

    public void setImPage(String im_page) {
        this.im_page = im_page;
    }

    public long getDispatchId() {
        return dispatch_id;
    }

    public String getName() {
        return name;
    }

    public long getNumber() {
        return number;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPrice() {
        // TextUtils.isEmpty is true for null and for length 0, so a missing price reads as "0.0".
        // A price of " " is not empty and comes back as is.
        return TextUtils.isEmpty(price) ? "0.0" : price;
    }

    /**
     * useMobile has no fallback, so this may return null.
     */
    public String getUseMobile() {
        return useMobile;
    }

    public void setUseMobile(String useMobile) {
        this.useMobile = useMobile;
    }

    public String getSubject() {
        // A null or empty subject becomes the empty string, so callers can use string methods
        // without a null check. The next four getters use the same fallback.
        return TextUtils.isEmpty(subject) ? "" : subject;
    }

    public String getLessonTime() {
        return TextUtils.isEmpty(lesson_time) ? "" : lesson_time;
    }

    public String getLessonAddress() {
        return TextUtils.isEmpty(lesson_address) ? "" : lesson_address;
    }

    public String getLessonWay() {
        return TextUtils.isEmpty(lesson_way) ? "" : lesson_way;
    }

    public String getDescription() {
        return TextUtils.isEmpty(description) ? "" : description;
    }

    public int getStatus() {
        return dispatch_status;
    }

    public int getRemainTime() {
        return remain_time;
    }

    /**
     * remind_desc, remind_color and im_page are returned raw, so each may be null.
     */
    public String getRemindDesc() {
        return remind_desc;
    }

    public String getRemindColor() {
        return remind_color;
    }

    public String getImPage() {
        return im_page;
    }

    public boolean isCompleted() {
        // True only when the status is 3.
        return dispatch_status == ORDER_COMPLETED;
    }

    public boolean isBroken() {
        // True for status 4 or 5 only. Status 6 returns false, as do 1, 2 and 3.
        return dispatch_status == ORDER_REFUSED_BY_TEACHER || dispatch_status == ORDER_REFUSED_BY_TIME_OUT;
    }
}
