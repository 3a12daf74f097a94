/*
 * Serializable course record, used in CourseListResult arrays and as CourseStudentResult's course
 * info. It is not itself a reply model.
 */
package com.dralania.org.api.model;

import java.io.Serializable;

public class CourseModel implements Serializable{
    public long courseNumber;
    public String courseName;
    public String courseQrCode;
    public String className;
    public String definedNumber;
    public int studentCount;
    public int planStudent;
    public String pothoUrl;
    public String courseDetailUrl;
    public int price;
    public int status;//0:等待审核 1:已经通过 2:被拒绝
    public int auditStatus;
    public int classType;
    public int lessonWay;
}
