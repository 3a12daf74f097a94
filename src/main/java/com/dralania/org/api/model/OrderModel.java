/*
 * Plain order row used by OrderListResult, with no base class and no result accessor; its fields
 * echo those in OrderDetailModel.Result.
 */
package com.dralania.org.api.model;

public class OrderModel {

    public String orderTimeStr;
    public String remark;
    public String studentName;
    public String courseName;
    public long purchaseId;
    public int orderStatus;
    public int courseType;
    public int buyCount;
    public String className;

    public String realIncome;
    public int courseWay;
    public String coursePictureUrl;
}
