/*
 * One bank entry as the server sends it, with icon, fast-pay flag and limits. It also has
 * show_name and cardNo, which the field comment says the reply does not contain, so they are only
 * set by local code.
 */
package com.baijiahulian.pay.sdk.api.model;

import java.io.Serializable;

public class ItemBankInfo implements Serializable {
    public String code;
    public String name;
    public String icon_url; //银行图标
    public boolean pay_fast; //是否支持快速支付
    public int pay_each; //单笔限额
    public int pay_day; //单日限额
    public String pay_info;
    public String card_type;
    //网络请求返回没有
    public String show_name; //"户名","银行","卡号"
    public String cardNo; //卡号
}
