/*
 * Serializable teacher list for the wallet: data is a plain List of Result entries, each holding
 * an avatar, user id and name, and each Result also extends BaseResultModel.
 */
package com.dralania.org.api.model;

import com.baijiahulian.pay.sdk.api.model.BaseResultModel;

import java.io.Serializable;
import java.util.List;

public class WalletTeacherListModel extends BaseResultModel implements Serializable {

    public static final String CACHE_KEY = "wallet_teacher_list";

    public static class Result extends BaseResultModel implements Serializable {
        public String avatar;
        public String user_id;
        public String user_name;
    }
    public List<Result> data;
}
