package com.baijiahulian.tianxiao.base.error;

import android.content.Context;

import com.baijiahulian.tianxiao.base.R;

/**
 * 此类用于保存错误代码
 */
public class TXErrorConst
{

    /**
     * Several codes below share one value, such as network failure, disconnection, cache error and
     * result error, so callers cannot tell them apart by code.
     */
    public static final long ERROR_UNKNOWN   = -1L;
    
    //成功
    public static final long ERROR_CODE_SUCCESS = 1012020000;
  
    
    //失败
    public static final long ERROR_CODE_FAIL = 1012020002;
    
    //网络成功 但是返回的结果为空
    public static final long ERROR_CODE_SUCCESS_EMPTY = 1012020001;

    //网络连接错误，请稍后再试
    public static final long ERROR_CODE_NETWORK_FAIL = 1012020003;
  
    //网络连接错误，请稍后再试
    public static final long ERROR_CODE_NETWORK_DISCONNECTION = 1012020003;
    
    //网络连接错误，请稍后再试
    public static final long ERROR_CODE_NETWORK_CACHE_ERROR = 1012020003;
 
    //网络连接错误，请稍后再试
    public static final long ERROR_CODE_NETWORK_GET_RESULT_ERROR = 1012020003;
    
    //网络未获取URL
    public static final long ERROR_CODE_NETWORK_URL_EMPTY = 1012020004;
  
    //ContentType ERROR 
    public static final long ERROR_CODE_NETWORK_MEDIA_TYPE_EMPTY = 1012020005;
    
    //json转化错误
    public static final long ERROR_CODE_JSON_PARSE = 1012021004;
  
    //返回没有code 字段 无法解析
    public static final long ERROR_CODE_JSON_NO_CODE = 1012021005;
  
    //返回空对象。无法识别这个回调是成功还是失败
    public static final long ERROR_CODE_CALL_BACK = 1012021006;

    //该方法不存在
    public static final long ERROR_CODE_RUNTIME_NO_METHOD = 1012020010;

    //不合理的方法传入
    public static final long ERROR_CODE_RUNTIME_INVOCATION = 1012020011;

    //不是public 方法
    public static final long ERROR_CODE_RUNTIME_ILLEGAL_ACCESS = 1012020012;

    //空回到
    public static final long ERROR_SERVICE_JSON_EMPTY = 1012021006; 

    private static Context context;

    public static void init(Context j_context)
    {
        context = j_context;
    }

    /**
     * Only success, network failure and JSON parse have a message; every other code, including
     * those that share the network-failure value, gives the same text or null.
     */
    public static String getMessage(long errorCode)
    {
        String errorMessage = null;
        if(TXErrorConst.ERROR_CODE_SUCCESS == errorCode)
        {
            errorMessage = getString(R.string.TX_ERROR_CODE_SUCCESS);
        }
        else if(TXErrorConst.ERROR_CODE_NETWORK_FAIL == errorCode)
        {
            errorMessage = getString(R.string.TX_ERROR_CODE_NETWORK_FAIL);
        }
        else if(TXErrorConst.ERROR_CODE_JSON_PARSE == errorCode)
        {
            errorMessage = getString(R.string.TX_ERROR_CODE_JSON_PARSE);
        }

        return errorMessage;
    }

    /**
     * Throws NullPointerException if init has not been called, because context is still null.
     */
    private static String getString(int resID)
    {
        return context.getString(resID);
    }
}
