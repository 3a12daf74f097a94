/*
 * Keeps process-wide IM state in one lazily created instance: the server environment, the Android
 * context, the OAuth token, the logged-in owner and the current chat target, plus lazily built
 * Gson, JsonParser and network helpers. Callers fill the state through setters and read it back
 * through getters. getNetWorkUtil and configureLog both read the stored context, so setContext
 * must run before either is first used.
 */
package com.baijiahulian.hermes;

import android.content.Context;

import com.baijiahulian.common.network.BJNetworkUtil;
import com.baijiahulian.common.tools.filemanager.BJFileManager;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.IMConstants.IMMessageUserRole;
import com.baijiahulian.hermes.IMConstants.IMSERVER_ENVIRONMENT;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.utils.DateUtils;
import com.baijiahulian.hermes.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.Date;

/**
 * 项目运行环境变量
 *
 */
public class IMEnvironment {

    /**
     * Stays TEST until setDebugMode is called.
     */
    private IMSERVER_ENVIRONMENT debugMode = IMSERVER_ENVIRONMENT.TEST;

    private Context context;


    private static IMEnvironment instance = null;

    private User             owner;                                                           //当前登录用户
    private String           imOauthToken = null;
    /**
     * -1 marks that no peer or group is open; the isCurrentChatTo checks treat any value of 0 or
     * less the same way.
     */
    private long             currentChatToUserId = -1;
    private IMMessageUserRole currentChatToRole  = IMMessageUserRole.TEACHER;
    private long             currentChatToGroup  = -1;
    public  static final float BJIM_VERSION_40 = 4.0f;
    public  static final float BJIM_VERSION_42 = 4.2f;
    public  static final float BJIM_VERSION_43 = 4.3f;
    /**
     * BJIM_VERSION is an alias for 4.3.
     */
    public  static final float BJIM_VERSION = BJIM_VERSION_43;

    private BJNetworkUtil mNetworkUtil = null;
    private Gson mGson = null;

    private JsonParser mJsonParser = null;
    /**
     * Builds the instance on the first call and keeps it in the static field. The constructor is
     * private, so this is the only way to get it.
     */
    public static IMEnvironment getInstance(){
        if(instance == null){
            instance = new IMEnvironment();
        }
        return instance;
    }
    private IMEnvironment(){

    }
    public void setDebugMode(IMSERVER_ENVIRONMENT debugMode) {
        this.debugMode = debugMode;
    }
    public IMSERVER_ENVIRONMENT getDebugMode(){
        return   debugMode;
    }

    public void setContext(Context context){
        this.context = context;
    }
    public Context getContext(){
        return  context;
    }

    public void setOauthToken(String oAuthToken){
        this.imOauthToken = oAuthToken;
    }
    public String getOauthToken(){
        return this.imOauthToken;
    }
    /**
     * Logged in means the token is non-empty by StringUtils.isNotEmpty; setting an empty token
     * makes this return false.
     */
    public boolean isLogin(){
        return StringUtils.isNotEmpty(imOauthToken);
    }

    public void setOwner(User owner){
        this.owner = owner;
    }
    public User getOwner(){
        return  owner;
    }

    /**
     * All three fields are overwritten together. Pass -1 for the side not in use, for example (42,
     * TEACHER, -1) for a one-to-one chat.
     */
    public void setCurrentChatTo(long user_id,IMMessageUserRole userRole,long groupId){
        this.currentChatToUserId = user_id;
        this.currentChatToRole  = userRole;
        this.currentChatToGroup = groupId;
    }
    public long getCurrentChatToUserId(){
        return currentChatToUserId;
    }
    public IMMessageUserRole getCurrentChatToRole(){
        return  currentChatToRole;
    }
    public long getCurrentChatToGroup(){
        return  currentChatToGroup;
    }
    /**
     * True only for ids above 0; 0 counts as no chat.
     */
    public boolean isCurrentChatToChat(){
        return currentChatToUserId > 0;
    }
    public boolean isCurrentChatToGroup(){
        return currentChatToGroup > 0;
    }
    
    /**
     * Writes logs under logs/<formatted day> through the file manager built from the singleton's
     * context. Any exception is printed rather than thrown, so a failure here leaves logging
     * unconfigured without stopping the caller.
     */
    protected static void configureLog(){
		try{
			String date = DateUtils.getFormatDay(new Date());
			BJFileManager mFileOperate = BJFileManager.getInstance (getInstance().getContext());
			String destpath = mFileOperate.getFile ("logs/"+date).getAbsolutePath ();

			String pattern = "%d - [%c] - %p : %m%n";
			int backupSize = 10;
			// 1024 * 1024 = 1,048,576, passed as fileSize.
			long fileSize = 1024 * 1024;
			LogHelper.configure(destpath, pattern, backupSize, fileSize);
		}
		catch (Exception e){
			e.printStackTrace ();
		}
    }
    /**
     * Returns 4.3, the same value as BJIM_VERSION.
     */
    public static float getIMVersionCode(){
        return BJIM_VERSION_43;
    }

    /**
     * The first call passes in the Gson and the context held at that moment. The helper is then
     * cached, so a later setContext does not reach it.
     */
    public BJNetworkUtil getNetWorkUtil(){
        if(mNetworkUtil == null){
            mNetworkUtil = BJNetworkUtil.getInstance (getGson (),getContext (),null);
        }
        return mNetworkUtil;
    }
    /**
     * One Gson is created on first use and shared, including with the network helper.
     */
    public Gson getGson(){
        if(mGson == null) {
            mGson = new Gson();
       }
        return mGson;
    }

    public JsonParser getJsonParse(){
        if(mJsonParser == null)
            mJsonParser = new JsonParser();
        return mJsonParser;
    }
}
