/*
 * Flat record of one operation, kept as private String fields with one getter and one setter each;
 * unlike the other models in this package that carry a response payload, it has no nested Result,
 * no data field and no getResult override of its own.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class SmsCenterModel extends BaseResultModel {
    private String id;
    private String opType;
    /**
     * Counts are stored as Strings, so callers must parse opCount, succCount and failCount before
     * any arithmetic and handle a null or non-numeric value.
     */
    private String opCount;
    private String opInfo;
    private String status;
    private String succCount;
    private String failCount;
    private String referId;
    /**
     * Kept as raw text; no date parsing happens in this class.
     */
    private String createTime;

    public String getId(){
        return this.id;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getopType(){
        return this.opType;
    }

    public void setopType(String opType){
        this.opType = opType;
    }

    public String getopCount(){
        return this.opCount;
    }

    public void setopCount(String opCount){
        this.opCount = opCount;
    }

    public String getopInfo(){
        return this.opInfo;
    }

    public void setopInfo(String opInfo){
        this.opInfo = opInfo;
    }

    public String getStatus(){
        return this.status;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getsuccCount(){
        return this.succCount;
    }

    public void setsuccCount(String succCount){
        this.succCount = succCount;
    }

    public String getfailCount(){
        return this.failCount;
    }

    public void setfailCount(String failCount){
        this.failCount = failCount;
    }

    public String getreferId(){
        return this.referId;
    }

    public void setreferId(String referId){
        this.referId = referId;
    }

    public String getcreateTime(){
        return this.createTime;
    }

    public void setcreateTime(String createTime){
        this.createTime = createTime;
    }



}
