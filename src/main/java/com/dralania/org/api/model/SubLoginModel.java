/*
 * Login response that adds permission codes to the inherited login result: hasAuth turns data.auth
 * into a set on its first call, then answers whether a UserAuth constant's code appears in it.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.HashSet;
import java.util.Set;

/**
 * description:二级机构登录返回的数据记录
 */
public class SubLoginModel extends BaseResultModel {

    public static class Result extends LoginModel.Result{
        public int[] auth;
        public long cascade_id;
    }

    public enum UserAuth{
        AUTH_MAIN_PAGE(7),AUTH_SETTING(10), AUTH_TEACHER(11),AUTH_COURSE(12), AUTH_LESSON(13),AUTH_CONFIRM_CLASS(17),AUTH_SIGN_SIGN(18),AUTH_ORDER(20)
        ,AUTH_CONFIRM_MONEY(22),AUTH_IM(23),AUTH_classroom_rent(25),AUTH_COUPON(26),AUTH_GRAB_STUDENT(27),AUTH_MY_MONEY(29),
        AUTH_DATA(31),AUTH_VISITORS(32);
        private UserAuth(int code){
            this.code = code;
        }
        public int value(){
            return code;
        }

        private int code;
    }

    public Result data;

    @Override
    public Object getResult() {
        return data;
    }

    /**
     * Built on the first hasAuth call and never rebuilt, so data must be assigned before that
     * call; later changes to data or data.auth are not seen.
     */
    private Set<Integer> mAuthSet;

    public boolean hasAuth(UserAuth auth) {
        if (mAuthSet == null) {
            mAuthSet = new HashSet<>();
            if (data != null && data.auth != null && data.auth.length > 0) {
                for (int item : data.auth) {
                    mAuthSet.add(item);
                }
            }
        }
        // For auth [7, 12], AUTH_COURSE (12) gives true and AUTH_SETTING (10) gives false; with
        // null or empty auth every check gives false, and duplicate codes collapse into one entry.
        return mAuthSet.contains(auth.value());
    }

}
