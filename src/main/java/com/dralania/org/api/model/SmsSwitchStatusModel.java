/*
 * Response model whose Result declares no fields; getResult returns whatever setResult last
 * stored, or null if it was never called.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class SmsSwitchStatusModel extends BaseResultModel {

    private Result data;

    @Override
    public Result getResult(){
        return data;
    }
    public void setResult(Result result){
        this.data = result;
    }

    public static class Result {
    }

}
