/*
 * Holds the description of one HTTP call (URL, method, params, headers, body type and callback)
 * and starts it on one of two fixed thread pools. execute and newExecute both make sure
 * RequestHandler is created and started on the main thread, posting through a main-looper Handler
 * when called from any other thread. Cancellation is passed to the callback listener, so a request
 * without a listener cannot be cancelled. Static fields hold process-wide settings such as the
 * connect timeout that HurlStack reads.
 */
package com.brinotor.http;

import android.os.Handler;
import android.os.Looper;

import com.brinotor.http.core.AjaxParams;
import com.brinotor.http.exception.HttpException;
import com.brinotor.http.impl.ICallBackListener;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

public class Request {

	protected String url;

	/**
	 * Sent by HurlStack after the entries of the headers map, so both sets of headers go out.
	 */
	protected Header[] header;

	protected AjaxParams params;

	protected ICallBackListener<? extends Object> callBackListener;
	
	/**
	 * Created lazily by addHeader and null until then; HurlStack skips it when it is null or
	 * empty.
	 */
	public Map<String, String> headers;
	
	private Object mTag;
	
	/**
	 * Chooses the body source and Content-Type in HurlStack's addBodyIfExists.
	 */
	private int postContentType = PostContentType.DATA_ENCODE;
	
	/**
	 * 请求任务是否完成
	 */
	private boolean isOver = false;
	
	/**
	 * Defaults to "utf-8"; stored here and changed only through setCharset.
	 */
	private String charset = "utf-8";
	
	private InputStream mCertificate;
	
	private int mMethod = Method.GET;
	
	private int mRequestHttpMode = RequestHttpMode.HTTPURLCONNECTION;
	
	public static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	public static final String ENCODING_GZIP = "gzip";
	/**
	 * Characters that Uri.encode leaves unescaped when HurlStack builds the URL.
	 */
	public static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	public static int maxConnections = 10;
	/**
	 * Milliseconds. HurlStack uses this value as the connect timeout.
	 */
	public static int socketTimeout = 10 * 1000;
	/**
	 * Read once, when executor is created during class initialization; later changes do not resize
	 * the pool.
	 */
	public static int httpThreadCount = 3;
	public static int newExecutorHttpThreadCount = 5;
	
	public interface Method{
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}
	
	public interface PostContentType{
		int DATA_ENCODE = 0;
		int URL_ENCODED = 1;
		int JSON_ENCODED = 2;
	}
	
	public interface RequestHttpMode{
		int HTTPCLIENT = 0;
		int HTTPURLCONNECTION = 1;
	}
		
	
	/**
	 * Shared by both pools, and the counter is global, so thread names are unique across pools.
	 * For example, the first thread created by either pool is "Request 1". Threads run one step
	 * below normal priority.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public final Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Request " + mCount.getAndIncrement());
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	};

	/**
	 * At most three requests run at once; extra tasks wait in the pool's unbounded queue.
	 */
	private static final Executor executor = Executors.newFixedThreadPool(httpThreadCount, sThreadFactory);
	/**
	 * A separate pool of five, so requests started with newExecute do not queue behind those
	 * started with execute.
	 */
	private static final Executor newExecutor = Executors.newFixedThreadPool(newExecutorHttpThreadCount, sThreadFactory);

	public Request(String url) {
		this(url,Method.GET, null, null, null);
	}

	public Request(String url,int method) {
		this(url, method, null, null, null);
	}
	
	public Request(String url, AjaxParams params) {
		this(url,Method.GET, null, params, null);
	}

	public Request(String url, ICallBackListener<? extends Object> callBackListener) {
		this(url,Method.GET, null, null, callBackListener);
	}

	public Request(String url, AjaxParams params, ICallBackListener<? extends Object> callBackListener) {
		this(url,Method.GET, null, params, callBackListener);
	}

	public Request(String url, int method, AjaxParams params, ICallBackListener<? extends Object> callBackListener) {
		this(url, method, null, params, callBackListener);
	}
	
	/**
	 * Every other constructor delegates here. They pass null for any argument they lack and use
	 * Method.GET when no method is given.
	 */
	public Request(String url,int method, Header[] header, AjaxParams params, ICallBackListener<? extends Object> callBackListener) {
		this.url = url;
		this.mMethod = method;
		this.header = header;
		this.params = params;
		this.callBackListener = callBackListener;
	}
	
	/**
	 * 新建线程池请求
	 */
	public void newExecute(){
		// Looper.myLooper returns null on a thread without a looper, which also fails this test
		// and takes the posting path.
		if(Looper.myLooper() ==  Looper.getMainLooper()){
			new RequestHandler(this).executeOnExecutor(newExecutor);
		}else{
			// A new Handler is created on each call. The task starts on a later pass of the main
			// loop, so this method returns before the request begins.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					new RequestHandler(Request.this).executeOnExecutor(newExecutor);
				}
			});
		}
	}
	
	/**
	 * 请求
	 */
	public void execute(){
		
		if(Looper.myLooper() ==  Looper.getMainLooper()){
			new RequestHandler(this).executeOnExecutor(executor);
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					new RequestHandler(Request.this).executeOnExecutor(executor);
				}
			});
		}
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		this.mTag = tag;
	}

	public String getUrl() {
		return url;
	}
	
	public Header[] getHeader() {
		return header;
	}
	
	public AjaxParams getParams() {
		return params;
	}

	public void setParams(AjaxParams params) {
		this.params = params;
	}

	public InputStream getCertificate() {
		return mCertificate;
	}
	
	public void setCertificate(InputStream certificate){
		this.mCertificate = certificate;
	}
	
	public void cancel(){
		// Only the listener is notified. The in-flight work stops when HurlStack next calls
		// checkIfCancelled.
		if(callBackListener!=null){
			callBackListener.cancel();
		}
	}
	
	public boolean isCancel(){
		return  callBackListener!=null ? callBackListener.isCancel():false;
	}
	
	/**
	 * Throws whatever the listener's checkIfCancelled throws; HurlStack calls this between its
	 * network steps.
	 */
	public void checkIfCancelled() throws HttpException {
		if(callBackListener!=null){
			callBackListener.checkIfCancelled();
		}
	}
	/**
	 * 获取任务是否完成结果
	 * @return
	 */
	public boolean isOver() {
		return isOver;
	}
	
	public void setIsOver(boolean isOver) {
		this.isOver = isOver;
	}
	
	public void addHeader(String field, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		// put replaces an earlier value for the same field, so the map holds one value per name.
		headers.put(field, value);
	}
	
	public int getPostContentType() {
		return postContentType;
	}
	
	public void setPostContentType(int postContentType) {
		this.postContentType = postContentType;
	}
	
	/**
	 * HurlStack reads this to decide how to build the URL and which HTTP method to set.
	 */
	public int getmMethod() {
		return mMethod;
	}
	
	public void setmMethod(int mMethod) {
		this.mMethod = mMethod;
	}
	
	public int getmRequestHttpMode() {
		return mRequestHttpMode;
	}
	
	public void setmRequestHttpMode(int requestHttpMode) {
		this.mRequestHttpMode = requestHttpMode;
	}
	public String getCharset() {
		return charset;
	}
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
}
