/*
 * Describes one enroll order. Result holds the order and trade ids, the student name and mobile, a
 * signupPurchaseId and a long sign-up time. It also holds a pay type int and string, a status, a
 * total price and an array of EnrollCourseModel lines. Each line carries course identity as
 * strings, a pinyin name, original price, count, discount, preferential and pay price, plus temp
 * fields. Lines compare equal by course id alone.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class OrgEnrollTableModel extends BaseResultModel {

    public static final String cache_key = "org_enroll_table_model";

    public static class EnrollCourseModel implements Serializable {

        public String orgCourseId;
        public String courseName;
        public String teacherName;
        public String orgCourseNumber;

        public String courseNamePinYin;

        public double originPrice;

        public long count;
        public double preferential;
        public double payPrice;
        public boolean isChecked;

        public int discount;
        /**
         * The temp fields start at count 1, discount 100, preferential 0 and pay price 0. The
         * matching count, discount, preferential and payPrice fields start at zero.
         */
        public int tempCount =1;
        public int tempDiscount = 100;
        public double tempPreferential = 0;
        public double tempPayPrice = 0;


        /**
         * Two lines are equal when they are the same object, or the same exact class with equal
         * orgCourseId strings. Count, prices and the checked flag are ignored.
         */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            // A null argument returns false. Comparing getClass rather than using instanceof means
            // a subclass instance never equals an EnrollCourseModel.
            if (obj == null || obj.getClass() != this.getClass()) {
                return false;
            }

            EnrollCourseModel order = (EnrollCourseModel) obj;

            // Calls equals on the other line's orgCourseId, so that id must be non-null. If this
            // line's id is null, the result is false.
            return order.orgCourseId.equals(this.orgCourseId);
        }
    }

    public static class Result implements Serializable{

        public String id;
        public String tradeNo;
        public String studentName;
        public String studentMobile;

        public String signupPurchaseId;

        public long signUpTime;

        public EnrollCourseModel[] courseInfos;

        public int payType;
        public String payTypeStr;

        public int status;
        public double totalPrice;
    }

    public Result data;
	
	@Override
	public Object getResult(){
		return data;
	}
	
}
