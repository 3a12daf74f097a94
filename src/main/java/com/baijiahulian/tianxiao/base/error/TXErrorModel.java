package com.baijiahulian.tianxiao.base.error;

import com.baijiahulian.tianxiao.base.log.TXLog;

/**
 * 此对象用于保存错误的信息
 */
public class TXErrorModel
{
    /**
     * 打印的Tag
     */
    private static String TAG = TXErrorModel.class.getSimpleName();
    
    /**
     * 错误信息
     */
    public String message;

    /**
     * 错误码
     */
    public long code;

    /**
     * 异常信息
     */
    private Exception exception;
    
    /**
     * 指定的错误信息返回
     */
    public static TXErrorModel errorWithCode(long code)
    {
        return errorWithCode(code,null); 
    }

    /**
     * 指定的错误信息返回
     */
    public static TXErrorModel errorWithCode(long code, Exception exception)
    {
        TXErrorModel bjtErrorModel = new TXErrorModel();
        bjtErrorModel.code = code;
        // The message is looked up only once, when the model is built, so it is null for codes
        // with no message text.
        bjtErrorModel.message = TXErrorConst.getMessage(code);
        bjtErrorModel.exception = exception;
        return bjtErrorModel;
    }
    
    /**
     * 打印输出
     */
    public void print()
    {
        print(TAG);
    }
    
    /**
     * 指定 TAG 的打印信息
     */
    public void print(String tag)
    {
        // An empty or null tag falls back to the class tag. The array toString prints an array
        // reference, not the stack frames.
        TXLog.e(tag == null||tag.isEmpty() ? TAG : tag , String.format("%d: %s.%n%s",code, message, exception == null ? "" : exception.getStackTrace().toString()));
    }
}
