/*
 * Holds the app's shared constants: server endpoint URLs, status and type codes with lookups that
 * turn a code into a display label, intent and cache key strings, and numeric limits. The endpoint
 * fields start out null and are filled by initUrl, which first builds the base URLs and then
 * derives each endpoint by concatenating a base with a path, so initUrl must run before any of
 * those fields or the URL helper methods are read. Nested classes group related codes, and most of
 * their lookup methods switch on the code and fall back to an empty or unknown label for unlisted
 * values. Every member is static, so the state is shared across the whole process.
 */
package com.dralania.org.api;

import android.util.Log;

import com.dralania.org.App;
import com.dralania.org.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so values are read as Constants.NAME, and a change to any mutable field
 * is seen by all callers at once.
 */
public class Constants {

    /**
     * Log tag for the verbose URL logs in gotoOrderDetail and gotoCouponDetail; getSimpleName
     * yields the unqualified class name.
     */
    private static final String TAG = Constants.class.getSimpleName();

    /**
     * The base URLs from here down to BASE_S_URL are null until initUrl assigns them. Each
     * endpoint field below is built from one of them at initUrl time, so the bases must be set
     * first.
     */
    public static String BASE_URL;
    public static String BASE_AUTH_URL;
    public static String BASE_M_URL;
    public static String BASE_M_HOST;
    public static String BASE_APP_URL;
    /**
     * initUrl points this at the same string as BASE_AUTH_URL, so the large group of endpoints
     * built on BASE_I_URL shares the auth host and prefix.
     */
    public static String BASE_I_URL;
    /**
     * Unlike the other bases, this one already contains a page path and a query string, which is
     * why goToCouponList appends its parameter with & rather than ?.
     */
    public static String BASE_COUPON_URL;
    public static String BASE_S_URL;
    public static final String CUSTOM_PHONE = "4000000000";
    /**
     * Paged lists are numbered from 1 here, not 0.
     */
    public static final int API_LIST_FIRST_PAGE = 1;

    /**
     * initUrl resets this to 124 every time it runs, so a value set at runtime lasts only until
     * the next initUrl call.
     */
    public static int AD_INDEX = 124;

    /**
     * These flags start false and nothing in this file changes them; isOnline below is final, so
     * it cannot be switched at runtime.
     */
    public static boolean isDev = false;
    public static boolean isDebug = false;
    public static boolean isBeta = false;
    public static boolean isNoNeedLogin = false;

    public static final boolean isOnline = true;

    /**
     * Read by getVersionName. It defaults to 0, which matches none of the VERSION_ codes, and
     * initUrl sets it to VERSION_UNKNOWN.
     */
    public static int mVersionType;
    public static final int VERSION_UNKNOWN = -1;
    public static final int VERSION_DEV = 1;
    public static final int VERSION_DEBUG = 2;
    public static final int VERSION_BETA = 3;

    // balance record operation type -> display name
    public static Map<Integer, String> OptType = new HashMap<>();

    static {
        // Codes missing from the map, for example 7, 9 to 11 or 100, make get return null, so code
        // reading a record type must handle a missing label. The map is a plain mutable HashMap,
        // filled once by this static block when the class is initialized.
        OptType.put(1, "确认支付");
        OptType.put(2, "老师转入");
        OptType.put(3, "提现");
        OptType.put(4, "提现成功");
        OptType.put(5, "提现失败");
        OptType.put(6, "提现冻结");
        OptType.put(8, "红包支付");
        OptType.put(12, "首单奖励");
        OptType.put(24, "排行榜活动奖励");
        OptType.put(25, "首单返现活动奖励");
        OptType.put(26, "双十二活动补贴");
        OptType.put(27, "一元班课补贴");
        OptType.put(101, "支付成功");
        OptType.put(102, "交易完成");
        OptType.put(103, "部分退款");
        OptType.put(104, "全额退款");
    }

    /**
     * Maps mVersionType to a short label through the switch below. Trace: before initUrl,
     * mVersionType is 0, which hits default and gives UNKNOWN. After initUrl it is -1, which hits
     * the VERSION_UNKNOWN case and gives the localized unknown label instead. A value of 2 gives
     * TEST rather than DEBUG.
     */
    public static String getVersionName() {
        String result = "";
        switch (mVersionType) {
            case VERSION_DEV:
                result = "DEV";
                break;
            case VERSION_BETA:
                result = "BETA";
                break;
            case VERSION_DEBUG:
                result = "TEST";
                break;
            case VERSION_UNKNOWN:
                result = "未知";
                break;
            default:
                result = "UNKNOWN";
                break;
        }
        return result;
    }

    /**
     * Returns the generated int resource id of the default head drawable, which is a key into the
     * app's resources, not an image object.
     */
    public static int getDefaultHead() {
        return R.drawable.ic_default_custom_head;
    }

    /**
     * Like the other URL fields, these stay null until initUrl runs. gotoOrderDetail reads
     * GOTO_ORDER_DETAIL, and GET_KAI_PING is assigned near the end of initUrl from the i-URL base.
     */
    public static String LOGIN_URL;
    public static String LOGIN_NEW_URL;
    public static String USER_INFO_URL;
    public static String CUSTOM_SERVICE_DETAIL_URL;
    public static String GOTO_ORDER_DETAIL;
    public static String GET_KAI_PING;


    /**
     * Key strings for an app-level cache; changing a value would make reads miss entries that were
     * written under the old string.
     */
    public static class AppCacheKey{
        public static final String CHAT_ID = "chat_id";
        public static final String CHAT_ROLE = "chat_role";
        public static final String VIP_LEVEL = "vip_level";
    }

    /**
     * Builds the order-detail page URL by appending four query parameters to GOTO_ORDER_DETAIL:
     * the purchase id, the tid, the current user token and the device identifier from the App
     * singleton. Values are inserted as they are, without URL encoding, so a pid containing & or =
     * would change the query. Example: pid P9 and tid 42 give
     * GOTO_ORDER_DETAIL?purchaseId=P9&tid=42&auth_token=<token>&device_iemi=<id>. If initUrl has
     * not run, the base is null and the result begins with the text null.
     */
    public static String gotoOrderDetail(String pid, long tid) {
        String url = GOTO_ORDER_DETAIL + "?purchaseId=" + pid + "&tid=" + tid + "&auth_token=" + App.getInstance().getUserToken() +  "&device_iemi=" + App.getInstance().getDeviceImei();
        // The logged form stops after tid, so the token and device identifier appear only in the
        // returned string and never in the log.
        Log.v(TAG, "order url:" + GOTO_ORDER_DETAIL + "?purchaseId=" + pid + "&tid=" + tid);
        return url;
    }

    /**
     * Appends serialNum to GET_COUPON_DETAIL, printing the long id in decimal: id 305 gives
     * GET_COUPON_DETAIL?serialNum=305. GET_COUPON_DETAIL is set in initUrl, so call this only
     * after initialization.
     */
    public static String gotoCouponDetail(long id) {
        String url = GET_COUPON_DETAIL + "?serialNum=" + id;
        Log.v(TAG, "get coupon detail url:" + url);
        return url;
    }
    public static String goToCouponList(String from) {
        // BASE_COUPON_URL already ends in a query string, so from is added as one more parameter
        // with &. With from equal to home, the result ends in platform=h5&from=home. The value is
        // not encoded.
        String url = Constants.BASE_COUPON_URL + "&from=" + from;
        return url;
    }

    public static String ORGANIZATION_URL;
    public static String CHANGE_USER_NOTE_URL;
    public static final int MAX_NOTE_NAME_LEN = 20;
    public static final int MAIN_CONFIG_MAX_COURSE = 3;
    public static final int MAIN_CONFIG_MAX_TEACHER = 5;

    public static class SchemeAction {
        public static final String KFLOGIN = "kfLogin";
    }

    /**
     * Action codes are built as offsets from AUTHENTICATION_COMMIT, so they run from 65536 to
     * 65541 in declaration order. A new code should take the next offset, because reusing one
     * would make two actions indistinguishable.
     */
    public static class ActionType {
        /**
         * 授权
         */
        public static final int AUTHENTICATION_COMMIT = 65536;
        /**
         * 修改 - 审核拒绝
         */
        public static final int AUTHENTICATION_REFUSE = AUTHENTICATION_COMMIT + 1;

        /*点评刷新*/
        public static final int COMMENT_REFRESH= AUTHENTICATION_COMMIT+2;

        /*点评未读*/
        public static final int COMMENT_QUERY_UNREAD_COUN= AUTHENTICATION_COMMIT+3;
        /*点评新消息*/
        public static final int COMMENT_NEW= AUTHENTICATION_COMMIT+4;
        /**
         * Equals AUTHENTICATION_COMMIT + 5, that is 65541, the highest code in this group.
         */
        public static final int APP_INIT_COMPLETE = AUTHENTICATION_COMMIT+5;
    }

    /*联系人*/
    public static String GET_CONTACT_LIST_URL;
    /**
     * These IM endpoint fields are filled by initUrl from BASE_URL, so each full value is the base
     * host, then /app/, then the im path.
     */
    public static String GET_RECENT_CONTACT_LIST_URL;
    public static String GET_GROUP_LIST_URL;
    public static String GET_GROUP_MEMBER_URL;
    public static String GET_GROUP_INFO_URL;
    public static String SET_GROUP_MSG_DND_URL;
    public static String SET_SYSTEM_MSG_DND_TIME_URL;
    public static String SET_SMS_DND_URL;
    public static String SET_WELCOME_MSG_URL;
    public static String DEL_USER_URL;
    public static String QUIT_GROUP_URL;
    public static String GET_SHARE_CONTENT_URL;

    /*确认上课*/
    public static String GET_CONFIRM_TEACHER_LIST;  //确认上课老师列表
    /**
     * initUrl builds the confirm-class and confirm-fee endpoints in this group on BASE_URL, except
     * UPLOAD_FILE, which it builds on BASE_I_URL.
     */
    public static String GET_CONFIRM_MONEY_TEACHER_LIST;  //确认课酬老师列表
    public static String GET_CONFIRM_ORDER_LIST;  //确认上课订单列表
    public static String GET_CONFIRM_ORDER_DETAIL;  //确认上课订单详情
    public static String CREATE_CONFIRM_ORDER_QR;  //生成确认吗
    public static String CONFIRM_CLASS_TIME_STATUS;
    public static String CREATE_CONFIRM_MONEY_QR;  //生成确认课酬码
    public static String GET_TEACHER_COURSE_LIST;   //老师所有的课程列表列表
    public static String CONFIRM_CLASS_MONEY_STATUS;    //确认课酬状态
    public static String CONFIRM_MONEY_THRESHOLD;
    public static String UPLOAD_FILE;    //图片上传

    /**
     * From here on, initUrl builds most fields on BASE_I_URL.
     */
    public static String GET_PV;
    public static String GET_ORDER_SUMMARY;
    public static String GET_ORDER_LIST;
    public static String GET_BALANCE_INFO;
    public static String GET_BALANCE_LIST;

    public static String GET_BANK_INFO;
    public static String GET_BANK_LIST;
    public static String GET_CODE;
    public static String DRAW_CASH;
    public static String BIND_BANK_CARD;
    public static String UNBIND_BANK_CARD;
    public static String GET_PROVINCE;
    public static String GET_CITY_BY_ID;
    public static String GET_AD_INFO;
    public static String GET_MAIN_INFO;
    public static String CHECK_AUTH;
    public static String CHECK_3810_AUTH;
    public static String GET_MONTH_MARK;
    public static String GET_LESSON_LIST;
    public static String SEARCH_LESSON_LIST;
    public static String CLASS_LESSON_DETAILS;
    public static String GET_COUPON_LIST;
    public static String ADD_COUPON;
    public static String GET_COUPON_DETAIL;

    public static String GET_RECENT_VISITOR;
    public static String GET_VISITOR_LIST;
    public static String GET_STATISTICS_INFO;
    public static String CHECK_GET_STUDENT_AUTH;
    public static String GET_STUDENT_ORDER;
    public static String GET_STUDENT_ORDER_LIST;
    public static String GET_STUDENT_PUSH;
    public static String SET_GET_STUDENT_PUSH;
    public static String GET_STUDENT_SEND_MSG;
    public static String GET_STUDENT_FEED_BACK;
    public static String GET_TEACHER_LIST_URL;

    public static String ORDER_REFUND;
    public static String GET_COURSE_SHARE_INFO;
    public static String GET_DISCOVER_LIST;
    public static String ADD_VOICE;
    public static String UPDATE_VOICE;
    public static String DELETE_VOICE;
    public static String SEARCH_VOICE;
    public static String OPTION_ORG_TELEPHONE;

    public static String GET_PERMIT_CHAT;
    public static String SET_PERMIT_CHAT;

    public static String VERIFY_PAY_PASSWORD;
    public static String SUB_LOGIN_URL;
    public static String NEW_SUB_LOGIN_URL;
    public static String GET_ORG_INIT_TASK;
    public static String SET_ORG_INIT_TASK;
    public static String INVITE_TEACHER;
    public static String ORG_SIGN_IN;
    public static String ORG_INTEGRATION_DETAIL;


    public static String GET_SMS_CODE;
    public static String SET_ORG_PAY_PASSWORD;

    public static String GET_ORG_COURSES;
    public static String SET_ENROLL_TABLE;
    public static String GET_ENROLL_TABLE;
    public static String GET_ENROLL_RECORD;
    public static String GET_ENROLL_CHARGE_URL;
    public static String GET_ENROLL_BILL;
    public static String SET_ENROLL_BILL;
    public static String DELETE_ENROLL_BILL;
    public static String CHARGE_BY_CASH;
    public static String CHARGE_BY_ONLINE;
    /**
     * Intent extra keys and entry-type markers for the enrollment screens; a key must match
     * exactly between the sender and the receiver of an intent.
     */
    public static class EnrollKEY {
        /**
         * initUrl never assigns this field, so it stays null after initialization unless other
         * code sets it.
         */
        public static String CHARGE_BY_FAST_PAY_URL = null;
        public static final String INTENT_IN_STRING_PURCHASE_ID_KEY = "INTENT_IN_STRING_PURCHASE_ID_KEY";
        /**
         * Its string value lacks the _KEY suffix that its name and its siblings carry, so always
         * read and write this extra through the constant rather than by retyping the name.
         */
        public static final String INTENT_IN_STRING_TRADE_NUMBER_KEY = "INTENT_IN_STRING_TRADE_NUMBER";
        public static final String INTENT_IN_STRING_RECEIVED_MONEY_KEY = "INTENT_IN_STRING_RECEIVED_MONEY_KEY";
        public static final String INTENT_IN_STRING_IS_CHARGED_KEY = "INTENT_IN_STRING_IS_CHARGED_KEY";
        public static final String INTENT_IN_INT_COME_IN_TYPE_KEY = "COME_IN_TYPE_KEY";
        public static final String INTENT_IN_BOOL_IS_FOR_SCAN = "INTENT_IN_BOOL_IS_FOR_SCAN";
        public static final String INTENT_IN_BOOL_IS_ENROLL= "INTENT_IN_BOOL_IS_ENROLL";
        public static final String INTENT_IN_BOOL_IS_3810_AUTH= "INTENT_IN_BOOL_IS_3810_AUTH";

        /**
         * Entry types are negative, so they cannot collide with a zero or positive value passed
         * under the same key.
         */
        public static final int COME_IN_TYPE_FROM_ENROLL = -1;
        public static final int COME_IN_TYPE_FROM_RECORD = -2;
    }

    /**
     * STATUS_ALL (0) is a filter value for listing every record; the other three codes are
     * concrete record states.
     */
    public static class EnrollRecordStatus {
        public static final String STATUS_KEY = "status_key";
        public static final int STATUS_ALL = 0;
        public static final int STATUS_HAVE_COMPLETE = 1;
        public static final int STATUS_WAITING_PAY = 2;
        public static final int STATUS_WAITING_ENROLL = 3;

        /**
         * Turns a status code into its display label. Codes 0 to 3 each have their own label, and
         * any other value, such as -1 or 4, falls through to the unknown label.
         */
        public static String getStatus(int status) {
            String result;
            switch (status) {
                case STATUS_ALL:
                    result = "全部";
                    break;
                case STATUS_HAVE_COMPLETE:
                    result = "已完成";
                    break;
                case STATUS_WAITING_PAY:
                    result = "待付款";
                    break;
                case STATUS_WAITING_ENROLL:
                    result = "待报名";
                    break;
                default:
                    result = "未知";
                    break;
            }
            return result;
        }

        /**
         * Maps the three concrete states to the same numbers 1, 2 and 3, and everything else,
         * including STATUS_ALL, to -1. Example: 2 returns 2, 0 returns -1 and 7 returns -1. A
         * result of -1 therefore means no single state was selected.
         */
        public static int getStatusType(int status){
            int type = -1;
            switch (status){
                case STATUS_HAVE_COMPLETE:
                    type = 1;
                    break;
                case STATUS_WAITING_PAY:
                    type = 2;
                    break;
                case STATUS_WAITING_ENROLL:
                    type = 3;
                    break;
            }
            return type;
        }
    }

    public static String COMMIT_SUBJECT;
    public static String SUBJECT_LIST_ORG;
    public static String AUTHENTICATION_QUERY_STATE;
    public static String AUTHENTICATION_COMMIT_DATA;
    public static String COMMENT_QUERY;
    public static String COMMENT_REPLY;
    public static String COMMENT_DELETE;
    public static String COMMENT_UNREAD_COUNT;
    public static String ACCOUNT_MANAGER_FETCH_INFO;
    public static String SCAN_RESULT_VALIDATE;
    public static String SCAN_LOGIN_VALIDATE;
    public static String SCAN_LOGIN_CONFIRM;
    public static String SCAN_LOGIN_CANCEL;
    public static String LOAD_COUNTRY;
    public static String CREATE_ORG;
    /**
     * Holds several independent code families whose numbers overlap; for example, 1 is both
     * COURSE_AUDIT_STATUS_ADOPT and COURSE_STATUS_INIT. A value only has meaning alongside the
     * field it came from.
     */
    public static class CourseStatus {
        /**
         * Audit states skip 3: they run 0, 1, 2, then 4.
         */
        public static final int COURSE_AUDIT_STATUS_AUDITING = 0;
        public static final int COURSE_AUDIT_STATUS_ADOPT = 1;
        public static final int COURSE_AUDIT_STATUS_REFUSE = 2;
        public static final int COURSE_AUDIT_STATUS_DEITING = 4;
        public static final int COURSE_STATUS_INIT = 1;
        public static final int COURSE_STATUS_ENROLL = 2;
        public static final int COURSE_STATUS_PAUSE_ENROLL = 3;
        public static final int COURSE_STATUS_FULL = 4;
        public static final int COURSE_STATUS_DELETE = 7;
        public static final int COURSE_STATUS_AUDIT = 8;
        public static final int COURSE_STATUS_FROM_SALE = 14;

        public static final int COURSE_WAY_ONLINE = 2;
        public static final int COURSE_WAY_OFFLINE = 4;

        public static final int COURSE_TYPE_ONE = 11;
        public static final int COURSE_TYPE_MULTI = 12;

        public static final int STATUS_RECENT = 0;
        public static final int STATUS_ALL = 1;

        /**
         * Only COURSE_STATUS_INIT (1) maps to STATUS_ALL. Every other input, including the enroll,
         * full and delete codes, maps to STATUS_RECENT. Example: 1 returns 1, 2 returns 0 and 14
         * returns 0.
         */
        public static int getStatus(int status) {
            switch (status) {
                case COURSE_STATUS_INIT:
                    return STATUS_ALL;
                default:
                    return STATUS_RECENT;
            }
        }
    }
    /**
     * Course and order management endpoints, built on BASE_I_URL by initUrl; the course endpoints
     * use the appClassCourse path.
     */
    public static String COURSE_FETCH_LIST;
    public static String COURSE_PAUSE_ENROLL;
    public static String COURSE_RESUME_ENROLL;
    public static String COURSE_DELETE_CLASS;
    public static String COURSE_EDIT_MAX_COUNT;
    public static String COURSE_FETCH_STUDENT_LIST;
    public static String COURSE_FETCH_SHARE_CONTENT;
    public static String ORDER_FETCH_LIST;
    public static String ORDER_FETCH_DETAIL;
    public static String ORDER_FETCH_REFUND_MONEY;
    public static String UPDATE_400;
    public static String HAS_400;
    public static String GET_OPPORTUNIYY_PHONE;
    public static String UPDATE_OPPORTUNIYY_PHONE;

    public static String GET_MSG_SEND_CONFIG;
    public static String MSG_SEND_CONFIG;

    /**
     * STATUS_CLOSE is 1 and STATUS_GETTING is 0, so the closed state has the higher number;
     * STATUS_UNDEFINED (-1) marks a missing state.
     */
    public static class TinyCourseStatus {
        public static final int STATUS_UNDEFINED = -1;
        public static final int STATUS_CLOSE = 1;//已结束
        public static final int STATUS_GETTING = 0;//正常报名

    }
    /**
     * Lesson ways as strings; CourseLessonWay below holds the same four ways as bit values.
     */
    public static class LessonWay {
        public static final String DISCUSS = "discuss";
        public static final String ON_LINE = "online";
        public static final String TEACHER = "teacher";
        public static final String STUDENT = "student";
    }
    /**
     * Order-type codes 1 to 4, used by the two name lookups below.
     */
    public static class CourseType {
        public static final int TYPE_OTO = 1;
        public static final int TYPE_CLASS = 2;
        public static final int TYPE_VIDEO = 3;
        public static final int TYPE_ORG_COURSE = 4;

        /**
         * Builds the long order-type label. TYPE_CLASS falls through to the same case as
         * TYPE_ORG_COURSE, so both share the class-order label. Any other code, for example 0 or
         * 5, gets the unknown-order-type label.
         */
        public static String getTypeName(int type) {
            String result = "";
            switch (type) {
                case TYPE_OTO:
                    result = "一对一订单";
                    break;
                case TYPE_CLASS:
                case TYPE_ORG_COURSE:
                    result = "班课订单";
                    break;
                case TYPE_VIDEO:
                    result = "视频课订单";
                    break;
                default:
                    result = "未知订单类型";
                    break;
            }
            return result;
        }
        /**
         * This short-label lookup knows only TYPE_OTO and TYPE_CLASS. TYPE_VIDEO and
         * TYPE_ORG_COURSE both return an empty string here, although getTypeName has labels for
         * them.
         */
        public static String getTypeNameShort(int type) {
            String result = "";
            switch (type) {
                case TYPE_OTO:
                    result = "1对1";
                    break;
                case TYPE_CLASS:
                    result = "班课";
                    break;
                default:
                    result = "";
                    break;
            }
            return result;
        }
    }

    /**
     * Lesson ways as single-bit flags with the values 1, 2, 4 and 8. OTHER is 0x0C, which equals
     * STUDENT plus TEACHER (4 + 8 = 12).
     */
    public static class CourseLessonWay {
        public static final int DISCUSS = 0x01;
        public static final int ON_LINE = 0x02;
        public static final int STUDENT = 0x04;
        public static final int TEACHER = 0x08;
        public static final int OTHER = 0x0C;

        /**
         * Matches the exact value, not individual bits. 2 gives the online label and 12 gives the
         * other label, but a combined mask such as 3 (DISCUSS plus ON_LINE) or 5 matches no case
         * and returns the empty string the method starts with.
         */
        public static String getName(int type) {
            String result = "";
            switch (type) {
                case ON_LINE:
                    result = "在线授课";
                    break;
                case TEACHER:
                    result = "老师上门";
                    break;
                case DISCUSS:
                    result = "协商地点";
                    break;
                case STUDENT:
                    result = "学生上门";
                    break;
                case OTHER:
                    result = "其他";
                    break;
            }
            return result;
        }
    }

    public static class GetStudentStatus {
        public static final int STATUS_GET_STUDENT = 0;
        public static final int STATUS_ALREADY_STUDENT = 1;
    }

    /**
     * Order states are not contiguous: 0, -1, 3, 10, 20 and 40. STATUS_ALL (-2) and STATUS_SEARCH
     * (50) are selector values for listing and filtering, not states an order can be in.
     */
    public static class OrderStatus {
        public static final int STATUS_WAIT_PAY = 0;
        public static final int STATUS_WAIT_COMMENT = -1;
        public static final int STATUS_WAIT_DOING = 10;
        public static final int STATUS_COMPLETED = 20;
        public static final int STATUS_CANCELED = 3;
        public static final int STATUS_APPEAL = 40;
        public static final int STATUS_ALL = -2;
        public static final int STATUS_SEARCH = 50;//专门用于筛选订单

        /**
         * Returns the label for the six real states. STATUS_ALL, STATUS_SEARCH and any unlisted
         * code have no case, so the result stays the empty string.
         */
        public static String getName(int status) {
            String result = "";
            switch (status) {
                case STATUS_WAIT_PAY:
                    result = "待支付";
                    break;
                case STATUS_WAIT_COMMENT:
                    result = "待评价";
                    break;
                case STATUS_WAIT_DOING:
                    result = "进行中";
                    break;
                case STATUS_COMPLETED:
                    result = "已完成";
                    break;
                case STATUS_CANCELED:
                    result = "已取消";
                    break;
                case STATUS_APPEAL:
                    result = "申述中";
                    break;
            }
            return result;
        }

    }

    /**
     * A second order-state scheme, with the values 0 to 6 and 20. Here 3 means closed, while in
     * OrderStatus 3 means cancelled, so a value from one class must not be looked up in the other.
     */
    public static class NewOrderStatus{
        public static final int STATUS_WAIT_PAY = 0; //待付款
        public static final int STATUS_PAID = 1; //已付款
        public static final int STATUS_PAY_FAIL = 2; //交易失败
        public static final int STATUS_CLOSED = 3; //已关闭
        public static final int STATUS_OVERDUE = 4; //过期未支付
        public static final int STATUS_REFUND = 5; //已退款

        public static final int STATUS_COMPLETED = 20; //已完成

        /**
         * Covers every code declared in this class, 0 to 6 and 20; any other value returns the
         * empty string.
         */
        public static String getName(int status) {
            String result = "";
            switch (status) {
                case STATUS_WAIT_PAY:
                    result = "待付款";
                    break;
                case STATUS_PAID:
                    result = "已付款";
                    break;
                case STATUS_PAY_FAIL:
                    result = "交易失败";
                    break;
                case STATUS_REFUND:
                    result = "已退款";
                    break;
                case STATUS_OVERDUE:
                    result = "过期未支付";
                    break;
                case STATUS_CLOSED:
                    result = "已关闭";
                    break;
                case STATUS_COMPLETED:
                    result = "已完成";
                    break;
                // STATUS_REQUEST_REFUND is declared after this method. Java allows this forward
                // reference because the field is a compile-time constant used inside a method
                // body.
                case STATUS_REQUEST_REFUND:
                    result = "退款申请中";
                    break;

            }
            return result;
        }

        public static final int STATUS_REQUEST_REFUND = 6; //申请退款中
    }

    /**
     * Coupon states skip 3. STATUS_ALL (-1) is a query value for fetching coupons in every state,
     * not a state a coupon can be in.
     */
    public static class CouponStatus {
        public static final int STATUS_NOT_AVAILABLE = 0; //未生效
        public static final int STATUS_AVAILABLE = 1; //已生效
        public static final int STATUS_OUT_OF_DATE = 2; //已失效
        public static final int STATUS_OFFLINE = 4; //已下线
        public static final int STATUS_FINISH = 5; //已领完
        public static final int STATUS_ALL = -1; //用于获取全部状态的优惠券
        /**
         * Labels each real coupon state. STATUS_ALL, 3 and any other value reach the default
         * branch and return an empty string.
         */
        public static String getName(int status) {
            String result = "";
            switch (status) {
                case STATUS_NOT_AVAILABLE:
                    result = "未生效";
                    break;
                case STATUS_AVAILABLE:
                    result = "已生效";
                    break;
                case STATUS_OUT_OF_DATE:
                    result = "已失效";
                    break;
                case STATUS_OFFLINE:
                    result = "已下线";
                    break;
                case STATUS_FINISH:
                    result = "已领完";
                    break;
                default:
                    result = "";
            }
            return result;
        }
    }

    /**
     * Course-type codes for the main configuration. 2 and 3 match CourseType's class and video
     * codes, but here 4 is TYPE_TINY, while in CourseType it is TYPE_ORG_COURSE.
     */
    public static class MainConfigCourseType {

        public static final int TYPE_CLASS = 2;
        public static final int TYPE_VIDEO = 3;
        public static final int TYPE_TINY = 4;
        public static final int TYPE_ORG_VIDEO = 13;
        public static final int TYPE_UNDEFINED = -1;
    }

    /**
     * Sort-key codes; the sort direction is kept separately in OrgCourseListOrderType.
     */
    public static class OrgCourseListOrder {
        public static final int ORDER_BY_TIME = 0;
        public static final int ORDER_BY_STATUS = 1;
        public static final int ORDER_BY_LEFT = 2;
    }

    public static class OrgCourseListOrderType {
        public static final int DESC = 0;
        public static final int ASC = 1;

        /**
         * Toggles a sort direction: DESC (0) gives ASC (1), and ASC gives DESC. Any other input,
         * such as -1 or 2, reaches default and yields DESC, so the result is always 0 or 1.
         */
        public static int getOppositeOrder(int order) {
            int result = DESC;
            switch (order) {
                case DESC:
                    result = ASC;
                    break;
                case ASC:
                    result = DESC;
                    break;
                default:
                    result = DESC;
                    break;
            }
            return result;
        }
    }

    /**
     * Lesson states are grouped by tens: 10 to 60 for the normal flow, 61 to 63 and 80 to 81 for
     * cancellations, 90 to 92 for complaints, and 103 for a trial lesson.
     */
    public static class LessonStatus {
        public static final int LESSONSTATUS_TOCONFIRM = 10;  //待确认
        public static final int LESSONSTATUS_TOSTART = 20; //待上课
        public static final int LESSONSTATUS_STARTED = 30; //上课中
        public static final int LESSONSTATUS_TOPAY = 40; //待确认课酬
        public static final int LESSONSTATUS_FINISHED = 50; //已完成
        public static final int LESSONSTATUS_FINISHED2 = 60; //已结束

        public static final int LESSONSTATUS_CANCELED = 61; //已取消(教师)
        public static final int LESSONSTATUS_CANCELED2 = 62; //已取消(学生)
        public static final int LESSONSTATUS_AUTOCANCELED = 63; //自动取消
        public static final int LESSONSTATUS_CANCELED3 = 80; //已取消(教师)
        public static final int LESSONSTATUS_CANCELED4 = 81; //已取消(学生)

        public static final int LESSONSTATUS_COMPLAINED = 90; //申述中(教师)
        public static final int LESSONSTATUS_COMPLAINED2 = 91; //申述中(学生)
        public static final int LESSONSTATUS_COMPLAINED3 = 92; //申述中（机构）

        public static final int LESSONSTATUS_AUDITION = 103; //试听中

        /**
         * Several codes share one label. The four cancellation codes 61, 62, 80 and 81 all give
         * the cancelled label, and 90 to 92 all give the complaint label, so the label alone does
         * not tell which party acted. 63 keeps its own automatic-cancel label. Unlisted codes such
         * as 70 return an empty string.
         */
        public static String getLessonStatusName(int status) {
            String result = "";
            switch (status) {
                case LESSONSTATUS_TOCONFIRM:
                    result = "待确认约课";
                    break;
                case LESSONSTATUS_TOSTART:
                    result = "待上课";
                    break;
                case LESSONSTATUS_STARTED:
                    result = "上课中";
                    break;
                case LESSONSTATUS_TOPAY:
                    result = "待确认课酬";
                    break;
                case LESSONSTATUS_FINISHED:
                    result = "已完成";
                    break;
                case LESSONSTATUS_FINISHED2:
                    result = "已结束";
                    break;
                case LESSONSTATUS_CANCELED:
                case LESSONSTATUS_CANCELED2:
                case LESSONSTATUS_CANCELED3:
                case LESSONSTATUS_CANCELED4:
                    result = "已取消";
                    break;
                case LESSONSTATUS_COMPLAINED:
                case LESSONSTATUS_COMPLAINED2:
                case LESSONSTATUS_COMPLAINED3:
                    result = "申述中";
                    break;
                case LESSONSTATUS_AUTOCANCELED:
                    result = "自动取消";
                    break;
                case LESSONSTATUS_AUDITION:
                    result = "试听中";
                    break;
            }
            return result;
        }


    }

    /**
     * Role codes are neither ordered nor contiguous (0, 2, 4, 6 and 7, with -1 for undefined), so
     * compare against the named fields rather than ranges.
     */
    public static class UserRole {
        public static final int group = 4;
        public static final int teacher = 0;
        public static final int org = 6;
        public static final int student = 2;
        public static final int undefined = -1;
        public static final int custom = 7;
    }

    public static class UserSex {
        public static final int MAN = 1;
        public static final int WOMAN = 0;

        /**
         * Returns a label for 1 or 0; any other value, including -1, returns an empty string.
         */
        public static String getName(int sex) {
            String result = "";
            switch (sex) {
                case MAN:
                    result = "男";
                    break;
                case WOMAN:
                    result = "女";
                    break;
            }
            return result;
        }
    }

    public static class AuthenticationType {
        public static final int UNKNOWN = 0;
        public static final int PERSONAL = 1;
        public static final int ENTERPRISE = 2;
        public static final int SCHOOL = 3;
    }

    /**
     * These status codes skip 3, so NOT is 4.
     */
    public static class AuthenticationStatus {
        public static final int WITH = 0; //等待审核
        public static final int PASS = 1; //已通过
        public static final int REFUSE = 2; //已拒绝
        public static final int NOT = 4;  //未提交
    }

    public static class OrgTaskStatus {
        public static final int STATUS_VERIFY_PASS = 0; //实名通过
        public static final int STATUS_ONLINE_SIGNED = 1; //已签约
        public static final int STATUS_SUBMIT_MSG = 2;  // 已提交资料
        public static final int STATUS_VERIFY_DING = 3; //审核中
        public static final int STATUS_VERIFY_REFUSE = 4; //审核失败
    }

    public static class OrgTeacherStatus {
        public static final int STATUS_FAIL = 0;
        public static final int STATUS_PASS = 1;
        /**
         * PASS (1) and FAIL (0) get their own labels; any other value gets the unknown label from
         * the default branch.
         */
        public static String getStatus(int status) {
            String result = "";
            switch (status) {
                case STATUS_PASS:
                    result = "已生效";
                    break;
                case STATUS_FAIL:
                    result = "未通过";
                    break;
                default:
                    result = "未知";
            }
            return result;
        }
    }

    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Registration and password endpoints. initUrl builds most of them on BASE_I_URL, while
     * GET_FEE_INFO, GET_VALIDATION_CODE and SET_LOGIN_PASSWORD use BASE_AUTH_URL; both bases hold
     * the same string.
     */
    public static String FORGET_PWD_WITH_CAPTCHA;
    public static String REGIST_WITH_CAPTCHA;
    public static String REGISTER_URL;
    public static String GET_GRAPH_CODE;
    public static String REGIST_SMS_GET;
    public static String REGIST_SMS_CONFIRM;
    public static String REGIST_REQUEST;
    public static String GET_FEE_INFO;
    public static String GET_VALIDATION_CODE;
    public static String SET_LOGIN_PASSWORD;
    public static String SEND_ADVISE;
    // 确认上课H5url
    public static String CONFIRM_CLASS_QR_SHOW;
    // 确认课酬H5url
    public static String CONFIRM_MONEY_QR_SHOW;

    // 推送
    public static String SET_PUSH_INFO;
    public static String PUSH_LOGOUT;
    public static String PUSH_STATISTICS;

    public static String HOME_PAGE_WARNING;

    /* m recommend */
    public static String GET_RECOMMEND_STUDENT_DETAIL;
    public static String SET_ACCEPT_STUDENT;
    public static String SET_REFUSE_STUDENT;
    public static String SET_REFUSE_STUDENT_TIME_OUT;
    public static String GET_RECOMMEND_STUDENT_LIST;
    public static String GET_PHONE_CALL;

    public static String GET_SMS_LIST;
    public static String GET_SMS_REST;
    public static String GET_SMS_CHARGE;
    public static String GET_SMS_DELETE;
    public static String GET_SMS_GIFT;
    public static String GET_SMS_HELP;
    public static String GET_SMS_SWITCH_STATUS;

    public static String Member_VIP;
    public static String GET_DATA_CENTER;
    public static String ORG_PV;
    public static String ORG_UV;
    public static String ORG_AREA_UV;
    public static String HIGH_MAP;
    public static String ORG_TRANS_RATE;
    public static String ORG_DETAIL_PV;
    public static String M_RECOMMEND;
    public static String ORG_BASEINFO;

    public static String MSG_HISTORY_URL;
    public static String SYS_MSG_URL;
    public static String GET_NEW_STUDENT;
    public static String GET_NEW_STUDENT_FROM_LIST;
    public static String GET_NEW_STUDENT_FROM_DETAIL;
    public static String GET_NEW_STUDENT_VIRTUAL_NUMBER;
    public static String GET_NEW_STUDENT_TELEPHONE_LIST;
    public static String GET_PHONE_CALL_NEW;
    public static String ORG_UPDATE_SHORT_NAME;
    public static String ORG_UPDATE_SUMMERY;
    public static String GET_PHOTO_LIST;
    public static String DELETE_PHOTO_LIST;
    public static String SAVE_PHOTO_LIST;
    public static String SORT_PHOTO_LIST;
    public static String ORG_UPLOAD_LOGO;
    public static String ADD_RECOMMEND_COURSE; //添加推荐课程
    public static String DEL_RECOMMEND_COURSE; //删除推荐课程
    public static String SORT_RECOMMEND_COURSE; //排序推荐课程
    public static String GET_ALL_COURSE;
    public static String GET_ALL_COURSE_IN_GROUP; //获取课程分组下的课程
    public static String GET_ALL_RECOMMEND_COURSE;
    public static String GET_ALL_COURSE_FILTER_INFO;
    public static String ADD_COURSE_CATEGORY; //添加课程分组
    public static String DEL_COURSE_CATEGORY; //删除课程分组
    public static String SORT_COURSE_CATEGORY; //排序课程分组
    public static String GET_ALL_COURSE_CATEGORY;
    public static String GET_ALL_CATEGORY_COURSE;
    public static String GET_ALL_RECOMMEND_TEACHER; //获取全部推荐老师
    public static String ADD_RECOMMEND_TEACHER; //新增推荐老师
    public static String DEL_RECOMMEND_TEACHER; //删除推荐老师
    public static String SORT_RECOMMEND_TEACHER; //排序推荐老师
    public static String UPDATE_COURSE_CATEGORY; //编辑分组
    public static String ADD_COURSE_TO_CATEGORY;

    /**
     * Numeric limits for creating online coupons; nothing in this file checks values against them.
     */
    public static final int ONLINE_COUPON_MIN_VALUE = 5;
    public static final int ONLINE_COUPON_MAX_VALUE = 2000;
    public static final int ONLINE_COUPON_MAX_COUNT = 1000;
    public static final int ONLINE_COUPON_MAX_REQUIRE = 100000;

    public static final int IM_ALERT_MAX_VERSION = 1400;
    public static final int IM_ALERT_MIN_VERSION = 1400;


    /**
     * Unlike the other endpoint fields, these hold only a path beginning with /hermes, and initUrl
     * does not rebuild them, so a caller must join them with a host before use.
     */
    public static String IM_QUICK_REPLY_FETCH_LIST = "/hermes/getQuickResponseList";
    public static String IM_QUICK_REPLY_ADD = "/hermes/addQuickResponse";
    public static String IM_QUICK_REPLY_UPDATE = "/hermes/updateQuickResponse";
    public static String IM_QUICK_REPLY_DELETE = "/hermes/deleteQuickResponse";

    public static final String BUGLY_DEBUG_KEY = "YOUR_BUGLY_DEBUG_KEY";
    public static final String BUGLY_KEY = "YOUR_BUGLY_KEY";

    // 帐号异常码
    public static final int ERROR_TOKEN_INVALID = 1004;                           //taken失效
    /**
     * Two different codes, 900006 and 510005, carry the same logged-in-elsewhere meaning according
     * to their comments, so a check for that condition needs to test both.
     */
    public static final int ERROR_CODE_LOGIN_CONFLICT = 900006;                   //taken被其他设备登录
    public static final int ERROR_CODE_LOGIN_CONFLICT2 = 510005;                   //taken被其他设备登录
    public static final int ERROR_CODE_SUB_ACCOUNT_AUTH_INVALID = 11;

    /**
     * Sets every base URL first, then each endpoint field from those bases. The order matters
     * because each endpoint is a String concatenated at the moment of assignment. A base changed
     * after this method leaves the derived fields holding the old prefix until initUrl runs again.
     * Running it again rebuilds those fields and also resets AD_INDEX and mVersionType.
     */
    public static void initUrl() {
        // Restores the default ad index on every initialization.
        AD_INDEX = 124;
        AD_INDEX = 124;
        // Sets the version type so that getVersionName returns the VERSION_UNKNOWN label.
        mVersionType = VERSION_UNKNOWN;

        // Each base reads the same system property and falls back to its own default host when
        // that property is absent. If the property is set, all seven property-based bases share
        // one host and differ only in the suffix added here; for example, BASE_URL ends in /app/
        // while BASE_AUTH_URL ends in /.
        BASE_URL = System.getProperty("standin.url", "https://i.tutor-platform.example") + "/app/";
        BASE_AUTH_URL = System.getProperty("standin.url", "https://i.tutor-platform.example") + "/";
        // BASE_M_URL and BASE_M_HOST get identical values from the same expression, so endpoints
        // built on either one, such as the two QR-show pages, share a prefix.
        BASE_M_URL = System.getProperty("standin.url", "http://m.tutor-platform.example") + "/";
        BASE_M_HOST = System.getProperty("standin.url", "http://m.tutor-platform.example") + "/";
        BASE_APP_URL = System.getProperty("standin.url", "https://www.tutor-platform.example") + "/";
        // BASE_I_URL is not read from the property; it refers to the string just built for
        // BASE_AUTH_URL, so the two always match after this method.
        BASE_I_URL = BASE_AUTH_URL;
        BASE_COUPON_URL = System.getProperty("standin.url", "https://marketing.tutor-platform.example") + "/coupon-m/couponList.html?userRole=6&platform=h5";
        BASE_S_URL = System.getProperty("standin.url", "https://sapi.tutor-platform.example") + "/";

        com.dralania.common.api.Constants.initUrl(1);

        // The two prefixes compared: for a base host H, LOGIN_URL becomes H/app/auth/doLogin.do
        // through BASE_AUTH_URL, and MSG_HISTORY_URL becomes H/app/im/history because BASE_URL
        // already carries /app/.
        LOGIN_URL = BASE_AUTH_URL + "app/auth/doLogin.do";
        LOGIN_NEW_URL = BASE_AUTH_URL + "app/orgInfo/login.do";
        MSG_HISTORY_URL = BASE_URL + "im/history";

        SYS_MSG_URL = BASE_URL + "im/getSysMsg.do";

        USER_INFO_URL = BASE_URL + "user/infoByNumber.do";
        CUSTOM_SERVICE_DETAIL_URL = BASE_URL + "user/custom.do";
        ORGANIZATION_URL = BASE_AUTH_URL + "service/getAccountData.do";
        CHANGE_USER_NOTE_URL = BASE_URL + "user/updateRemarkName";

        GET_CONTACT_LIST_URL = BASE_URL + "im/myContacts";
        GET_RECENT_CONTACT_LIST_URL = BASE_URL + "im/lastContacts";

        GET_GROUP_LIST_URL = BASE_URL + "im/groupList";
        GET_GROUP_MEMBER_URL = BASE_URL + "im/groupMember";

        GET_GROUP_INFO_URL = BASE_URL + "im/getGroupDetail.do";

        SET_GROUP_MSG_DND_URL = BASE_URL + "im/setGroupDND";
        SET_SYSTEM_MSG_DND_TIME_URL = BASE_URL + "im/setSystemMsgDND.do";
        SET_SMS_DND_URL = BASE_URL + "im/setSMSDND";
        SET_WELCOME_MSG_URL = BASE_URL + "im/setOrgWelcomeMsg";
        DEL_USER_URL = BASE_URL + "im/delStudent";
        QUIT_GROUP_URL = BASE_URL + "im/delMember";

        GET_SHARE_CONTENT_URL = BASE_URL + "user/share.do";

        // 确认上课
        GET_CONFIRM_TEACHER_LIST = BASE_URL + "purchase/teacherList.do";
        GET_CONFIRM_MONEY_TEACHER_LIST = BASE_URL + "purchase/allTeacherList.do";
        GET_CONFIRM_ORDER_LIST = BASE_URL + "purchase/unFinishList.do";
        GET_CONFIRM_ORDER_DETAIL = BASE_URL + "purchase/detail.do";
        CREATE_CONFIRM_ORDER_QR = BASE_URL + "purchase/createSubmitPayUrl.do";
        CONFIRM_CLASS_TIME_STATUS = BASE_URL + "purchase/checkStatus.do";

        CREATE_CONFIRM_MONEY_QR = BASE_URL + "purchase/createPayUrl.do";
        GET_TEACHER_COURSE_LIST = BASE_URL + "purchase/getTeacherCourse.do";
        CONFIRM_CLASS_MONEY_STATUS = BASE_URL + "purchase/checkPayStatus.do";
        CONFIRM_MONEY_THRESHOLD = BASE_URL + "purchase/moneyThreshold.do";

        // UPLOAD_FILE uses BASE_I_URL, although it is grouped with the BASE_URL purchase
        // endpoints.
        UPLOAD_FILE = BASE_I_URL + "fupload.do";
        // Both QR-show URLs end with url=, so the target URL is appended as the final query value.
        CONFIRM_CLASS_QR_SHOW = BASE_M_HOST + "pay/faceSubmitDetail?url=";
        CONFIRM_MONEY_QR_SHOW = BASE_M_URL + "pay/facePayDetail?url=";

        // 推送
        SET_PUSH_INFO = BASE_URL + "user/setPushInfo.do";
        PUSH_LOGOUT = BASE_URL + "user/loginOut.do";

        /* i url*/
        GET_PV = BASE_I_URL + "service/getPV.do";
        GET_ORDER_SUMMARY = BASE_I_URL + "service/getOrgOrderInfo.do";
        GET_ORDER_LIST = BASE_I_URL + "service/getOrgOrder.do";
        GET_BALANCE_INFO = BASE_I_URL + "service/getOrgAccountInfo.do";
        GET_BALANCE_LIST = BASE_I_URL + "service/getOrgAccountDetail.do";

        GET_BANK_INFO = BASE_I_URL + "service/drawCashInfo.do";
        GET_BANK_LIST = BASE_I_URL + "service/getBankList.do";
        GET_CODE = BASE_I_URL + "service/getCode.do";
        DRAW_CASH = BASE_I_URL + "service/drawCash.do";
        BIND_BANK_CARD = BASE_I_URL + "service/bindBank.do";
        UNBIND_BANK_CARD = BASE_I_URL + "service/unbindBankCard.do";
        GET_PROVINCE = BASE_I_URL + "service/getProvince.do";
        GET_CITY_BY_ID = BASE_I_URL + "service/getCityByPid.do";
        GET_AD_INFO = BASE_I_URL + "service/getAdInfo.do";
        GET_MAIN_INFO = BASE_I_URL + "service/getData.do";
        // GOTO_ORDER_DETAIL, which gotoOrderDetail reads, gets its value here.
        GOTO_ORDER_DETAIL = BASE_I_URL + "service/jumpOrderCenter.do";
        CHECK_AUTH = BASE_I_URL + "service/auth.do";
        CHECK_3810_AUTH = BASE_I_URL + "app/pyxis/auth.do";
        GET_MONTH_MARK = BASE_I_URL + "app/lesson/mark.do";
        GET_LESSON_LIST = BASE_I_URL + "app/lesson/list.do";
        SEARCH_LESSON_LIST = BASE_I_URL + "app/lesson/search.do";
        CLASS_LESSON_DETAILS = BASE_I_URL + "app/lesson/classDetail.do";
        GET_COUPON_LIST = BASE_I_URL + "app/coupon/list.do";
        ADD_COUPON = BASE_I_URL + "app/coupon/add.do";
        // GET_COUPON_DETAIL, which gotoCouponDetail reads, gets its value here.
        GET_COUPON_DETAIL = BASE_I_URL + "app/coupon/getDetail.do";
        GET_RECENT_VISITOR = BASE_I_URL + "app/index/getVisitor.do";
        GET_VISITOR_LIST = BASE_I_URL + "app/index/getMoreVisitor.do";
        GET_STATISTICS_INFO = BASE_I_URL + "app/index/getBaseInfo.do";
        CHECK_GET_STUDENT_AUTH = BASE_I_URL + "app/rtb/auth.do";
        GET_STUDENT_ORDER = BASE_I_URL + "app/rtb/bid.do";
        GET_STUDENT_ORDER_LIST = BASE_I_URL + "app/rtb/list.do";
        SET_GET_STUDENT_PUSH = BASE_I_URL + "app/rtb/setReceivePush.do";
        GET_STUDENT_PUSH = BASE_I_URL + "app/rtb/receivePush.do";
        GET_STUDENT_SEND_MSG = BASE_I_URL + "app/rtb/sendMsg.do";
        GET_STUDENT_FEED_BACK = BASE_I_URL + "app/rtb/feedback.do";
        GET_TEACHER_LIST_URL = BASE_I_URL + "service/getTeacherList.do";
        GET_ALL_COURSE = BASE_I_URL + "app/course/list.do";
        GET_ALL_COURSE_IN_GROUP = BASE_I_URL + "app/course/group/courses.do";
        GET_ALL_RECOMMEND_COURSE = BASE_I_URL + "app/course/recommend/list.do";
        ADD_RECOMMEND_COURSE = BASE_I_URL + "app/course/recommend/add.do";
        DEL_RECOMMEND_COURSE = BASE_I_URL + "app/course/recommend/del.do";
        SORT_RECOMMEND_COURSE = BASE_I_URL + "app/course/recommend/order.do";
        GET_ALL_COURSE_CATEGORY = BASE_I_URL + "app/course/group/list.do";
        // GET_ALL_CATEGORY_COURSE resolves to the same path as GET_ALL_COURSE_IN_GROUP above, so
        // both names reach one endpoint.
        GET_ALL_CATEGORY_COURSE = BASE_I_URL + "app/course/group/courses.do";
        ADD_COURSE_CATEGORY = BASE_I_URL + "app/course/group/add.do";
        DEL_COURSE_CATEGORY = BASE_I_URL + "app/course/group/del.do";
        SORT_COURSE_CATEGORY = BASE_I_URL + "app/course/group/order.do";
        UPDATE_COURSE_CATEGORY = BASE_I_URL + "app/course/group/edit.do";
        ADD_COURSE_TO_CATEGORY = BASE_I_URL + "app/course/group/relate.do";
        GET_ALL_RECOMMEND_TEACHER = BASE_I_URL + "app/teacher/recommend/list.do";
        ADD_RECOMMEND_TEACHER = BASE_I_URL + "app/teacher/recommend/add.do";
        DEL_RECOMMEND_TEACHER = BASE_I_URL + "app/teacher/recommend/del.do";
        SORT_RECOMMEND_TEACHER = BASE_I_URL + "app/teacher/recommend/order.do";
        GET_ALL_COURSE_FILTER_INFO = BASE_I_URL + "app/course/searchParam.do";

        GET_COURSE_SHARE_INFO = BASE_I_URL + "app/course/share.do";
        GET_DISCOVER_LIST = BASE_I_URL + "app/discover2.do";
        ADD_VOICE = BASE_I_URL + "app/voice/add.do";
        UPDATE_VOICE = BASE_I_URL + "app/voice/update.do";
        DELETE_VOICE = BASE_I_URL + "app/voice/delete.do";
        SEARCH_VOICE = BASE_I_URL + "app/voice/detail.do";
        OPTION_ORG_TELEPHONE = BASE_I_URL + "app/auth/mobile.do";

        // These two chat-permission endpoints use BASE_URL and so carry the /app/ prefix, unlike
        // the BASE_I_URL endpoints around them.
        GET_PERMIT_CHAT = BASE_URL + "im/getPermitChat.do";
        SET_PERMIT_CHAT = BASE_URL + "im/setPermitChat.do";
        VERIFY_PAY_PASSWORD = BASE_I_URL + "app/finance/validatePayPwd.do";
        SUB_LOGIN_URL = BASE_I_URL + "app/auth/cascade/doLogin.do";
        NEW_SUB_LOGIN_URL = BASE_I_URL + "app/orgInfo/cascadeLogin.do";
        GET_SMS_CODE = BASE_I_URL + "app/index/getCode.do";
        SET_ORG_PAY_PASSWORD = BASE_I_URL + "app/finance/modifyPayPwd.do";
        // The two literals join into app/index/initTask/get.do; splitting them has no effect on
        // the result.
        GET_ORG_INIT_TASK = BASE_I_URL +"app/index/" + "initTask/get.do";
        SET_ORG_INIT_TASK = BASE_I_URL + "app/index/" + "initTask/save.do";
        INVITE_TEACHER = BASE_I_URL + "app/index/teacher/invite.do";
        ORG_SIGN_IN = BASE_I_URL + "app/integral/sign_in.do";
        ORG_INTEGRATION_DETAIL = BASE_I_URL + "app/integral/detail.do";

        GET_ORG_COURSES = BASE_I_URL + "app/baoming/getOrgCourses.do";
        SET_ENROLL_TABLE = BASE_I_URL + "app/baoming/signup.do";
        GET_ENROLL_TABLE = BASE_I_URL + "app/baoming/getCourseInfo.do";
        GET_ENROLL_RECORD = BASE_I_URL + "app/baoming/list.do";
        GET_ENROLL_CHARGE_URL = BASE_I_URL + "app/baoming/getH5Pay.do";
        GET_ENROLL_BILL = BASE_I_URL + "app/baoming/getPayPicture.do";
        SET_ENROLL_BILL = BASE_I_URL + "app/baoming/addOrgSignupStorage.do";
        DELETE_ENROLL_BILL = BASE_I_URL + "app/baoming/delOrgSignupStorage.do";

        CHARGE_BY_CASH = BASE_I_URL + "app/baoming/payByCash.do";
        CHARGE_BY_ONLINE = BASE_I_URL + "app/baoming/sendSms.do";

        SEND_ADVISE = BASE_I_URL + "service/advise.do";
        GET_GRAPH_CODE = BASE_I_URL + "app/captcha.do";
        FORGET_PWD_WITH_CAPTCHA = BASE_I_URL + "app/forgotpwd/codeWithCaptcha.do";
        REGIST_WITH_CAPTCHA = BASE_I_URL + "app/registry/codeWithCaptcha.do";

        GET_FEE_INFO = BASE_AUTH_URL + "service/remind.do";
        GET_VALIDATION_CODE = BASE_AUTH_URL + "app/forgotpwd/code.do";
        SET_LOGIN_PASSWORD = BASE_AUTH_URL + "app/forgotpwd/modify.do";

        // REGISTER_URL is a page path, m/regist, with no .do suffix.
        REGISTER_URL = BASE_I_URL + "m/regist";
        GET_RECOMMEND_STUDENT_DETAIL = BASE_I_URL + "app/recommend/pending2.do";
        SET_ACCEPT_STUDENT = BASE_I_URL + "app/recommend/accept2.do";
        SET_REFUSE_STUDENT = BASE_I_URL + "app/recommend/reject2.do";
        SET_REFUSE_STUDENT_TIME_OUT = BASE_I_URL + "app/recommend/timeOut.do";
        GET_RECOMMEND_STUDENT_LIST = BASE_I_URL + "app/recommend/list2.do";
        GET_PHONE_CALL = BASE_I_URL + "app/recommend/call.do";

        GET_SMS_LIST = BASE_I_URL + "app/message/records.do";
        GET_SMS_CHARGE = BASE_I_URL + "app/message/genPurchase.do";
        GET_SMS_REST = BASE_I_URL + "app/message/info.do";
        GET_SMS_DELETE = BASE_I_URL + "app/message/courseNotify.do";
        GET_SMS_GIFT = BASE_I_URL + "app/message/activity.do";
        GET_SMS_SWITCH_STATUS = BASE_I_URL + "app/message/switchStatus.do";
        // GET_SMS_HELP is a page on BASE_M_URL, not an i-URL endpoint like the other SMS fields.
        GET_SMS_HELP = BASE_M_URL + "sms/introduce";

        // Member_VIP, HIGH_MAP and M_RECOMMEND point at .html pages rather than .do endpoints.
        Member_VIP = BASE_I_URL + "mobilevip/main.html";
        GET_DATA_CENTER = BASE_I_URL + "service/orgDataCenter.do";;
        ORG_PV = BASE_I_URL + "service/orgPv.do";;
        ORG_UV = BASE_I_URL + "service/orgUv.do";;
        ORG_AREA_UV = BASE_I_URL + "service/orgSourceUv.do";;
        HIGH_MAP = BASE_I_URL + "mobileapp/highmap.html";
        ORG_TRANS_RATE = BASE_I_URL + "service/orgTransRate.do";;
        ORG_DETAIL_PV = BASE_I_URL + "service/orgDetailPv.do";;
        // GET_KAI_PING, declared near the top with the login URLs, gets its value here.
        GET_KAI_PING = BASE_I_URL + "service/getKaiPing.do";

        M_RECOMMEND = BASE_I_URL + "mobileapp/recommend.html";
        // PUSH_STATISTICS is the only field built on BASE_S_URL.
        PUSH_STATISTICS = BASE_S_URL + "push/open";
        ORG_BASEINFO = BASE_I_URL + "service/getBaseInfo.do";

        UPDATE_400 = BASE_I_URL+"/app/auth/update400.do";
        GET_OPPORTUNIYY_PHONE = BASE_I_URL+"/app/auth/getOpportunityPhone.do";
        UPDATE_OPPORTUNIYY_PHONE = BASE_I_URL+"/app/auth/updateOpportunityPhone.do";

        GET_MSG_SEND_CONFIG = BASE_I_URL+"/service/getMsgSendConfig.do";
        MSG_SEND_CONFIG = BASE_I_URL+"/service/msgSendConfig.do";

        ORG_UPDATE_SHORT_NAME = BASE_I_URL + "service/updateShortName.do";
        ORG_UPDATE_SUMMERY = BASE_I_URL + "service/updateSummery.do";
        GET_PHOTO_LIST = BASE_I_URL + "service/getPhotoList.do";
        DELETE_PHOTO_LIST = BASE_I_URL + "service/deletePhoto.do";
        SAVE_PHOTO_LIST = BASE_I_URL + "service/addPhoto.do";
        SORT_PHOTO_LIST = BASE_I_URL + "service/photoSort.do";
        ORG_UPLOAD_LOGO = BASE_I_URL + "service/uploadLogo.do";
        HAS_400 = BASE_I_URL + "/service/has400.do";

        GET_NEW_STUDENT = BASE_I_URL + "/app/recommend/opportunityRemind.do";

        GET_NEW_STUDENT_FROM_LIST = BASE_I_URL + "/app/recommend/opportunityList.do";
        GET_NEW_STUDENT_FROM_DETAIL = BASE_I_URL + "/app/recommend/opportunityDetail.do";

        GET_NEW_STUDENT_TELEPHONE_LIST = BASE_I_URL + "app/recommend/getMobileList.do";
        GET_NEW_STUDENT_VIRTUAL_NUMBER = BASE_I_URL + "app/recommend/opportunityNewCall.do";
        GET_PHONE_CALL_NEW = BASE_I_URL +"/app/recommend/opportunityCall.do";

        REGIST_SMS_GET = BASE_I_URL + "app/registry/code.do";
        REGIST_SMS_CONFIRM = BASE_I_URL + "app/registry/valCode.do";
        REGIST_REQUEST = BASE_I_URL + "app/registry/regist.do";
        LOAD_COUNTRY = BASE_I_URL + "api/getGlobalMobile.do";
        CREATE_ORG = BASE_I_URL + "app/orginfo/save.do";
        SUBJECT_LIST_ORG = BASE_I_URL + "api/getSubjectList.do";
        COMMIT_SUBJECT = BASE_I_URL + "service/updateSubject.do";

        AUTHENTICATION_QUERY_STATE= BASE_I_URL + "app/orgInfo/getIdInfo.do";
        AUTHENTICATION_COMMIT_DATA= BASE_I_URL + "app/orgInfo/saveIdInfo.do";
        COMMENT_QUERY = BASE_I_URL + "service/getCommentContent.do";
        COMMENT_REPLY= BASE_I_URL + "service/repStuComment.do";
        COMMENT_DELETE= BASE_I_URL + "service/delInviteComment.do";
        COMMENT_UNREAD_COUNT= BASE_I_URL + "service/getCommentNum.do";
        ACCOUNT_MANAGER_FETCH_INFO = BASE_I_URL +"service/getManaTeacherInfo.do";

        SCAN_RESULT_VALIDATE = BASE_I_URL +"service/scanValidate.do";
        SCAN_LOGIN_VALIDATE = BASE_I_URL +"service/scanSuccess.do";
        SCAN_LOGIN_CONFIRM = BASE_I_URL +"service/scanLogin.do";
        SCAN_LOGIN_CANCEL = BASE_I_URL +"service/scanCancel.do";
        COURSE_FETCH_LIST = BASE_I_URL +"appClassCourse/search.do";
        COURSE_PAUSE_ENROLL = BASE_I_URL +"appClassCourse/suspendEnrolled.do";
        COURSE_RESUME_ENROLL = BASE_I_URL +"appClassCourse/suspendEnrolling.do";
        COURSE_DELETE_CLASS = BASE_I_URL +"appClassCourse/deleteClassCourse.do";
        COURSE_EDIT_MAX_COUNT = BASE_I_URL +"appClassCourse/editCourseStuNum.do";
        COURSE_FETCH_STUDENT_LIST = BASE_I_URL +"appClassCourse/getSignedList.do";
        COURSE_FETCH_SHARE_CONTENT = BASE_I_URL +"appClassCourse/shareCourse.do";

        ORDER_FETCH_LIST = BASE_I_URL +"app/orderinfo/query.do";
        ORDER_FETCH_DETAIL= BASE_I_URL +"app/orderinfo/detail.do";
        ORDER_FETCH_REFUND_MONEY = BASE_I_URL + "app/orderinfo/getRefundMoney.do";
        ORDER_REFUND = BASE_I_URL + "app/orderinfo/refund.do";
        HOME_PAGE_WARNING = BASE_I_URL+"service/getOffLineContent.do ";
    }

}
