/*
 * Reports one flag, has400; read it only after checking that getResult returned non-null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class Has400Model extends BaseResultModel {

    public Result data;

    public static class Result {
        public boolean has400;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
