/*
 * Reply model after a coupon is issued for sharing. Result holds the coupon id, a short URL, a QR
 * link and image, and a serial code. It also holds a ShareInfo that bundles default share text
 * with one InnerShareInfo per channel.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class CouponInfoModel extends BaseResultModel {

    public Result data;

    @Override
    public Object getResult() {
        return data;
    }

    public static class InnerShareInfo {
        public String title;
        public String content;
        public String url;//分享连接
        public String img;//分享图片
    }

    /**
     * The top four fields are the common share content. Each share_ field carries the same four
     * fields for one channel and may be null when the reply omits it.
     */
    public static class ShareInfo {
        public String title;
        public String content;
        public String url;//分享连接
        public String img;//分享图片
        public InnerShareInfo share_qq;
        public InnerShareInfo share_qzone;
        public InnerShareInfo share_weixin;
        public InnerShareInfo share_pyq;
        public InnerShareInfo share_sms;
        public InnerShareInfo share_weibo;
    }

    public static class Result {
        public long couponId;
        public String shortUrl;
        public String qrUrl;//二维码连接
        public String img; //二维码图片 附专栏模板
        public String serialNum;//码
        public ShareInfo share_info; //分享选项
    }
}
