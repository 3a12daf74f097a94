/*
 * Static entry point that holds one shared IHttpWorker and forwards every get, post, download and
 * upload call to it unchanged. init must run before any request, because those methods call
 * mHttpWorker directly and a null worker throws NullPointerException. Calling init again replaces
 * the worker for all later calls. cancel and cancelAll check for null, so they do nothing before
 * init.
 */
package com.dralania.common.network;

import android.content.Context;

import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.network.bj.BJHttpWorker;
import com.dralania.common.network.bj.HttpParams;

import java.io.File;
import java.util.Map;

public class HttpWorker {

	/**
	 * These type codes are not read by createHttpParams; every call returns a new HttpParams
	 * whatever type is passed.
	 */
	public static int TYPE_NORMAL   = 0;
	public static int TYPE_UPLOAD   = 1;
	public static int TYPE_DOWNLOAD = 2;

	/**
	 * Milliseconds, used when init is called without a timeout.
	 */
	private static final int DEFAULT_TIMEOUT = 10000;

	private static IHttpWorker mHttpWorker;

	public static IHttpParams createHttpParams() {
		return createHttpParams(TYPE_NORMAL);
	}

	public static IHttpParams createHttpParams(int type) {
		return new HttpParams();
	}

	public static boolean init(Context context, File cacheDir) {
		return init(context, cacheDir, DEFAULT_TIMEOUT);
	}

	public static boolean init(Context context, File cacheDir, int timeoutInMillis) {
		// Each call builds a new BJHttpWorker using the shared JsonUtils.gson, and the method
		// returns true whenever it finishes.
		mHttpWorker = new BJHttpWorker(context, JsonUtils.gson, timeoutInMillis);
		return true;
	}

	public static void initUploadLogParams(long userId, int userRole) {
		// Applies only when the current worker is a BJHttpWorker; before init the field is null,
		// instanceof is false, and nothing happens.
		if (mHttpWorker instanceof BJHttpWorker) {
			((BJHttpWorker) mHttpWorker).initUploadLogParams(true, userId, userRole);
		}
	}

	public static <Result extends HttpResponseResult> void get(Context context, String url,
															   IHttpParams params,
															   Class<Result> classOfT,
															   IHttpResponse<Result> handler,
															   Object param) {
		// This overload sends no headers, passing null in their place.
		mHttpWorker.doGet(context, url, null, params, classOfT, handler, param);
	}

	public static <Result extends HttpResponseResult> void get(Context context, String url,
															   Map<String, String> headers,
															   IHttpParams params,
															   Class<Result> classOfT,
															   IHttpResponse<Result> handler,
															   Object param) {

		mHttpWorker.doGet(context, url, headers, params, classOfT, handler, param);
	}

	public static <Result extends HttpResponseResult> void get(Context context, String url,
															   Map<String, String> headers,
															   IHttpParams params,
															   Class<Result> classOfT,
															   IHttpResponse<Result> handler,
															   Object param,
															   Result cache,
															   int timeout) {

		// The cache and timeout values are passed on as the worker's cache and shortTime
		// arguments.
		mHttpWorker.doGet(context, url, headers, params, classOfT, handler, param, cache, timeout);
	}

	public static <Result extends HttpResponseResult> void post(Context context, String url,
																IHttpParams params,
																String contentType, Map<String, String> headers,
																Class<Result> classOfT,
																IHttpResponse<Result> handler,
																Object param) {

		// Unlike get, params come before contentType and headers here, so argument order differs
		// between the two methods.
		mHttpWorker.doPost(context, url, params, contentType, headers, classOfT, handler, param);
	}

	public static <Result extends HttpResponseResult> void post(Context context, String url,
																IHttpParams params,
																String contentType, Map<String, String> headers,
																Class<Result> classOfT,
																IHttpResponse<Result> handler,
																Object param,
																Result cache,
																int timeout) {

		mHttpWorker.doPost(context, url, params, contentType, headers, classOfT, handler, param, cache, timeout);
	}

	public static void download(Context context, String url, Map<String, String> headers, File file,
								IHttpParams params, IHttpResponse<File> handler,
								Object args) {

		// Downloads report a File result rather than a HttpResponseResult subclass.
		mHttpWorker.download(context, url, headers, file, params, handler, args);
	}

	public static <Result extends HttpResponseResult> void upload(Context context, String url,
																  Map<String, String> headers,
																  Map<String, FileWrapper> files,
																  IHttpParams params,
																  Class<Result> classOfT,
																  IHttpResponse<Result> handler,
																  Object args) {

		// Each entry in files maps a key to a FileWrapper sent with the upload.
		mHttpWorker.upload(context, url, headers, files, params, classOfT, handler, args);
	}

	public static void cancel(Context context) {
		if (mHttpWorker != null) {
			mHttpWorker.cancel(context);
		}
	}

	public static void cancelAll() {
		if (mHttpWorker != null) {
			mHttpWorker.cancelAll();
		}
	}

}
