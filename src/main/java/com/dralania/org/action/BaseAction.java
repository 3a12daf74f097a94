/*
 * Routes an action named by a web page over the Jockey bridge to the class that performs it.
 * doAction switches on the action name and, when the action takes arguments, wraps the raw data
 * map in a typed Data object. It then calls that action's static doAction with the hosting
 * WebViewWithJockeyActivity, and some actions also receive the Jockey instance and the WebView.
 */
package com.dralania.org.action;

import android.webkit.WebView;

import com.dralania.org.action.actions.CheckLoginAction;
import com.dralania.org.action.actions.CloseWindowAction;
import com.dralania.org.action.actions.DoShareAction;
import com.dralania.org.action.actions.GetLocationAction;
import com.dralania.org.action.actions.GetUserInfoAction;
import com.dralania.org.action.actions.GetVersionInfoAction;
import com.dralania.org.action.actions.GoBackAction;
import com.dralania.org.action.actions.MakePhoneCallAction;
import com.dralania.org.action.actions.NewSetShareAction;
import com.dralania.org.action.actions.PlayAudioAction;
import com.dralania.org.action.actions.SetPageTitleAction;
import com.dralania.org.action.actions.SetShareInfoAction;
import com.dralania.org.action.actions.SetTitleBarAction;
import com.dralania.org.action.actions.ToChatAction;
import com.dralania.org.action.actions.ToNewWindowAction;
import com.dralania.org.action.actions.ToSendCouponPageAction;
import com.dralania.org.action.actions.ToViewImageAction;
import com.dralania.org.action.data.GetLocationData;
import com.dralania.org.action.data.GoBackData;
import com.dralania.org.action.data.MakePhoneCallData;
import com.dralania.org.action.data.PlayAudioData;
import com.dralania.org.action.data.SetPageTitleData;
import com.dralania.org.action.data.SetTitleBarData;
import com.dralania.org.action.data.ToChatData;
import com.dralania.org.action.data.ToNewWindowData;
import com.dralania.org.action.data.ToSendCouponPageData;
import com.dralania.org.action.data.ToViewImageData;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.jockeyjs.Jockey;

import java.util.Map;

/**
 * Has no instance members; all of its behavior is in the static doAction methods.
 */
public abstract class BaseAction {

    /**
     * Passes -1 as requestCode for callers that do not need a result back from the opened screen.
     */
    public static void doAction(WebViewWithJockeyActivity activity, String actionName, String typeId, Map<Object, Object> data, Jockey jockey, WebView webView) {
        doAction(activity, actionName, typeId, data, jockey, webView, -1);
    }

    public static void doAction(WebViewWithJockeyActivity activity, String actionName, String typeId, Map<Object, Object> data, Jockey jockey, WebView webView, int requestCode) {
        // actionName must not be null, because a switch on a null String throws
        // NullPointerException. Matching is exact and case-sensitive, and a name with no case does
        // nothing, with no error reported.
        switch (actionName) {
            case "toNewWindow":
                // Argument-taking actions get their map wrapped in the matching Data class first,
                // so each action reads typed fields instead of raw Object keys.
                ToNewWindowData toNewWindowData = new ToNewWindowData(data);
                ToNewWindowAction.doAction(activity, toNewWindowData);
                break;
            case "closeWindow":
                CloseWindowAction.doAction(activity);
                break;
            case "getUserInfo":
                // getUserInfo, getVersionInfo, getCheckLogin and getLocation are the only actions
                // here that also receive jockey and webView.
                GetUserInfoAction.doAction(activity, jockey, webView);
                break;
            case "getVersionInfo":
                GetVersionInfoAction.doAction(activity, jockey, webView);
                break;
            case "setShareInfo":
                // setShareInfo and newSetShare are handed the raw data map with no Data wrapper.
                SetShareInfoAction.doAction(activity, data);
                break;
            case "doShare":
                DoShareAction.doAction(activity);
                break;
            case "toSendCouponPage":
                ToSendCouponPageData toSendCouponPageData = new ToSendCouponPageData(data);
                // toSendCouponPage is the only action that uses requestCode; through the shorter
                // overload it receives -1.
                ToSendCouponPageAction.doAction(activity, toSendCouponPageData, requestCode);
                break;
            case "setPageTitle":
                SetPageTitleData setPageTitleData = new SetPageTitleData(data);
                SetPageTitleAction.doAction(activity, setPageTitleData);
                break;
            case "getCheckLogin":
                CheckLoginAction.doAction(activity, jockey, webView);
                break;
            case "toChat":
                ToChatData toChatData = new ToChatData(data);
                ToChatAction.doAction(activity, toChatData);
                break;
            case "toViewImage":
                ToViewImageData toViewImageData = new ToViewImageData(data);
                ToViewImageAction.doAction(activity, toViewImageData);
                break;
            case "toMakePhoneCall":
                MakePhoneCallData makePhoneCallData = new MakePhoneCallData(data);
                MakePhoneCallAction.doAction(activity, makePhoneCallData);
                break;
            case "toPlayAudio":
                PlayAudioData playAudioData = new PlayAudioData(data);
                PlayAudioAction.doAction(activity, playAudioData);
                break;
            case "getLocation":
                GetLocationData getLocationData = new GetLocationData(data);
                GetLocationAction.doAction(activity, getLocationData, jockey, webView);
                break;
            case "setTitleBar":
                SetTitleBarData setTitleBarData = new SetTitleBarData(data);
                SetTitleBarAction.doAction(activity, setTitleBarData);
                break;
            case "goBack":
                GoBackData goBackData = new GoBackData(data);
                GoBackAction.doAction(activity, goBackData);
                break;
            case "newSetShare":
                NewSetShareAction.doACtion(activity, data);
                break;
        }
    }
}
