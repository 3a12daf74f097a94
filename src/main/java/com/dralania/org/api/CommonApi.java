/*
 * Uploads image or audio files as upload-type requests. The caller tag is put into the form as
 * ORG_AUTH_TOKEN and is also handed to ApiUtils.upload. Image uploads default to the slaveDB form
 * of the upload URL, while audio always uses the plain URL.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.UploadResultModel;

import java.io.File;

public class CommonApi {

    public static void uploadImg(Context context, String callTag, String path, IHttpResponse<UploadResultModel> response) {
        // Delegates with slaveDB set to true, so the short image overload always targets the URL
        // ending in "?slaveDB=1".
        uploadImg(context, callTag, path, true, response);
    }

    public static void uploadImg(Context context, String callTag, String path, boolean slaveDB, IHttpResponse<UploadResultModel> response) {
        IHttpParams params = HttpWorker.createHttpParams(HttpWorker.TYPE_UPLOAD);
        params.put("ORG_AUTH_TOKEN", callTag);

        String fileType = "image/jpeg";

        String url = Constants.UPLOAD_FILE;

        if (slaveDB) {
            // The flag is carried as a query string on the URL rather than as a form field. With
            // slaveDB false, UPLOAD_FILE is used unchanged.
            url += "?slaveDB=1";
        }

        // The path is wrapped in a File without any check here. The MIME type sent is image/jpeg
        // whatever path is given.
        ApiUtils.upload(context, url, callTag, new File(path),
                fileType, null, params, UploadResultModel.class, response);
    }
    
    public static void uploadAudio(Context context, String callTag, String path, IHttpResponse<UploadResultModel> response){
    	IHttpParams params = HttpWorker.createHttpParams(HttpWorker.TYPE_UPLOAD);
    	params.put("ORG_AUTH_TOKEN", callTag);
    	
    	String fileType = "audio/mp3";
    	
    	ApiUtils.upload(context, Constants.UPLOAD_FILE, callTag, new File(path), 
    			fileType, null, params, UploadResultModel.class, response);
    }
}
