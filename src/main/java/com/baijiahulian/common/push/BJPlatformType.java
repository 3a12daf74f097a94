/*
 * Enumerates the supported push platforms, each pairing a Chinese display name, a lowercase key
 * and a numeric id. The id is what BJPushManager uses to key its instances, and
 * getPlatformTypeById turns a stored id back into a constant.
 */
package com.baijiahulian.common.push;

public enum BJPlatformType {
    /** 百度push */
    Baidu("百度", "baidu", 1),
    /** 小米push */
    Xiaomi("小米", "xiaomi", 2),
    /** 华为push */
    Huawei("华为", "huawei", 3),
    /** 极光push*/
    Jpush("极光", "jpush", 4),
    /** 个推push */
    Getui("个推", "getui", 5),
    /** 未知pushtype */
    Unknow("", "", -1);

    private int mPushId;
    private String mPushName;
    private String mKey;

    BJPlatformType(String name, String key, int pushId) {
        mPushId = pushId;
        mPushName = name;
        mKey = key;
    }

    public String getName() {
        return mPushName;
    }

    public int getId() {
        return mPushId;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * 通过Id获取PushType
     */
    public static BJPlatformType getPlatformTypeById(int id) {
        // Ids 1 to 5 map to their platforms, and any other value, such as 0 or -1, yields Unknow,
        // so the result is never null.
        BJPlatformType type;
        switch (id) {
            default:
                type = Unknow;
                break;
            case 1:
                type = Baidu;
                break;
            case 2:
                type = Xiaomi;
                break;
            case 3:
                type = Huawei;
                break;
            case 4:
                type = Jpush;
                break;
            case 5:
                type = Getui;
                break;
        }

        return type;
    }
}
