/*
 * Turns numeric course codes into display labels and picks a status text colour, holding the
 * context only to read colour resources. Every label method returns an empty string for a code it
 * does not list.
 */
package com.dralania.org.utils;

import android.content.Context;

import com.dralania.org.R;

public class CourseUtil {
	
	Context mContext;
	public CourseUtil(Context context) {
		mContext = context;
	}
	
    public String getCategory(int category) {
        String strCategory = "";
        switch (category) {
        case 11:
            strCategory = "1对1";
            break;
        case 12:
        	strCategory = "班课";
        	break;
        }
        return strCategory;
    }
    
    public String getWay(int way) {
    	String strWay = "";
		switch (way) {
		case 2:
			strWay = "直播课";
			break;
		case 4:
			strWay = "线下课";
			break;
		}
		return strWay;
    }
    
    public String getStatus(int status, int auditStatus) {
    	String strStatus = "";
    	switch (status) {
			case 1:
				strStatus = "草稿";
				break;
			case 2:
				strStatus = "正在招生";
				break;
			case 3:
				strStatus = "暂停招生";
				break;
			case 4: 
				strStatus = "已报满";
				break;
			case 7:
				strStatus = "已删除";
				break;
			case 14:
				strStatus = "已下架";
				break;
			// Status 8 has no label of its own; its text comes from the audit status, so
			// getStatus(8, 2) returns the label for audit code 2.
			case 8:
				strStatus = getAuditStatus(auditStatus);
				break;
		}
    	return strStatus;
    }
    
    public String getAuditStatus(int status) {
    	String strStatus = "";
    	switch (status) {
			case 0:
				strStatus = "审核中";
				break;
			case 2:
				strStatus = "审核未通过";
				break;
			case 1:
				strStatus = "审核通过";
				break;
			case 4:
				strStatus = "编辑中";
				break;
		}
    	return strStatus;
    }
    
    public int getStatusColor(int status, int auditStatus) {
    	int color = 0;
    	// Red is used only for the one pair whose label is the audit-not-passed text, status 8
    	// with audit 2. Every other pair, including unknown codes, gets gray.
    	if (status == 8 && auditStatus == 2) {
    		color = mContext.getResources().getColor(R.color.ns_red);
    	} else {
    		color = mContext.getResources().getColor(R.color.gray_500_n);
    	}
    	return color;
    }

}
