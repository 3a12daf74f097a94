/*
 * Response model holding a list of number strings; getResult never returns null and gives a bare
 * Object when data is null, so callers check the type before casting to ArrayList.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TelephoneResult extends BaseResultModel implements Serializable{

    public ArrayList<String> data; // 已购买的电话号码，例如：["4000001","4000002"]

    @Override
    public Object getResult() {
        return data == null ? new Object(): data;
    }
}
