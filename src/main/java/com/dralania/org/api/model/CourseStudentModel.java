/*
 * Plain record for one student on a course, listed in CourseStudentResult. totalPrice and signTime
 * are kept as strings.
 */
package com.dralania.org.api.model;

public class CourseStudentModel {
    
    public long studentNumber;
    
    public String key;
    
    public String studentName;
    
    public String mobile;
    
    public int totalClassCount;
    
    public String totalPrice;

    public String signTime;

}
