/*
 * Backend contract that HttpWorker forwards to. GET and POST each come in a plain form and in a
 * form that also takes a cached Result and a shortTime value. download delivers a File, and upload
 * sends FileWrapper entries. Requests can be cancelled per Context or all at once.
 */
package com.dralania.common.network;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * classOfT carries the Result class at run time, since Java erases generic types.
 */
public interface IHttpWorker {
	/**
	 * GET method.
	 */
	<Result extends HttpResponseResult> void doGet(
			Context context, String url, Map<String, String> headers, IHttpParams params,
			Class<Result> classOfT, IHttpResponse<Result> handler, Object args);
	<Result extends HttpResponseResult> void doGet(
			Context context, String url, Map<String, String> headers, IHttpParams params,
			Class<Result> classOfT, IHttpResponse<Result> handler, Object args, Result cache, int shortTime);


	<Result extends HttpResponseResult> void doPost(
			Context context, String url, IHttpParams params,
			String contentType, Map<String, String> headers,
			Class<Result> classOfT, IHttpResponse<Result> handler, Object args);
	<Result extends HttpResponseResult> void doPost(
			Context context, String url, IHttpParams params,
			String contentType, Map<String, String> headers,
			Class<Result> classOfT, IHttpResponse<Result> handler, Object args, Result cache, int shortTime);



	/**
	 * Download method.
	 */
	void download(Context context, String url, Map<String, String> headers, File file,
				  IHttpParams params, IHttpResponse<File> handler, Object args);

	<Result extends HttpResponseResult> void upload(
			Context context, String url, Map<String, String> headers, Map<String, FileWrapper> fileMap,
            IHttpParams params, Class<Result> classOfT, IHttpResponse<Result> handler, Object args);

	/**
	 * HttpWorker calls cancel and cancelAll only after checking that a worker exists.
	 */
	void cancel(Context context);
	void cancelAll();
}
