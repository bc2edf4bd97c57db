/*
 * Runs one HTTP request as a background task. doInBackground may first serve a cached value
 * supplied by the listener. It then builds parameters through listener hooks, sends the request
 * through the chosen HttpStack, reads the body into pooled bytes and hands the decoded text to the
 * listener for parsing. Intermediate values travel through publishProgress as [kind, source,
 * payload] arrays, which onProgressUpdate routes to ICallBackListener callbacks. Failures are
 * returned rather than thrown, so onPostExecute receives either the parsed object or an
 * HttpException, picks the matching listener callback, then calls onOver and marks the request
 * finished.
 */
package com.brinotor.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.brinotor.http.core.AjaxParams;
import com.brinotor.http.core.AsyncTask;
import com.brinotor.http.core.ByteArrayPool;
import com.brinotor.http.core.PoolingByteArrayOutputStream;
import com.brinotor.http.exception.HttpException;
import com.brinotor.http.impl.HttpStack;
import com.brinotor.http.impl.ICallBackListener;
import com.brinotor.http.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Description:后台网络请求(可能是网络请求，也可能是读取本地缓存)
 * <p/>
 */
public class RequestHandler extends AsyncTask<Object, Object, Object> {

    /**
     * Source tags sent as the second element of a RESULT or CUSTOM_DATA update. For RESULT, the
     * plain local and network tags make onProgressUpdate call both onSuccess overloads, while the
     * def variants call only the two-argument one. The value published with a def tag is also
     * returned from doInBackground, and onPostExecute passes it to the one-argument onSuccess.
     */
    private interface ProgressNetWork {
        int defNetWork = 0;// 默认枚举值
        int defLocal = 1;// 默认枚举
        int network = 2;// 是网络
        int local = 3;// 本地
    }

    /**
     * First element of every publishProgress array; it selects which branch of onProgressUpdate
     * handles the update.
     */
    private interface ProgressUpdate {
        int PROGRESS = 0;// 进度
        int RESULT = 1;// 结果
        int CUSTOM_DATA = 2;// 自定设置操作
    }

    private static int DEFAULT_POOL_SIZE = 4096;
    /**
     * Pool that supplies the 1024-byte read buffer and backs the output stream in entityToBytes;
     * 4096 is the size passed to its constructor, and each handler instance gets its own pool.
     */
    private final ByteArrayPool mPool = new ByteArrayPool(DEFAULT_POOL_SIZE);
    private Request request;
    /**
     * Captured once at construction, so callbacks go to the listener the request held at that
     * moment, even if request.callBackListener is later replaced.
     */
    private ICallBackListener callBackListener;

    public RequestHandler(Request request) {
        this.request = request;
        this.callBackListener = request.callBackListener;
    }


    @Override
    protected void onPreExecute() {
        // The method is copied onto the params before the listener first sees them through
        // onParams, so they carry the request's method from the start.
        if (null != this.request.params) {
            this.request.params.setmMethod(this.request
                    .getmMethod());
        }
        if (callBackListener != null) {
            callBackListener.onParams(this.request.params);
            callBackListener.onPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // checkIfCancelled is repeated between steps so a cancellation raised by the listener
            // stops the work at the next step; any HttpException it throws is caught below and
            // returned as the task's result.
            checkIfCancelled();
            long startTime = SystemClock.elapsedRealtime();
            Object obj = null;
            // 1.首先判断是否需要展示缓存
            if (callBackListener != null) {// 判断是否需要本地缓存
                // A non-null value from onAsyncPreRequest counts as a cached result, shown before
                // going to the network or instead of it.
                obj = callBackListener.onAsyncPreRequest();
                // 结果显示
                if (obj != null) {
                    Object object = callBackListener.onAsyncCustomData(obj, false);
                    if (object != null) {
                        checkIfCancelled();
                        publishProgress(ProgressUpdate.CUSTOM_DATA, ProgressNetWork.local, object);
                    }
                    // When the listener declines the network, the cached value is the final
                    // result: it is published tagged defLocal and also returned, so onPostExecute
                    // hands it to the one-argument onSuccess.
                    if (!callBackListener.onAsyncIsNetWork()) {
                        checkIfCancelled();
                        publishProgress(ProgressUpdate.RESULT, ProgressNetWork.defLocal, obj);
                        return obj;
                    } else {
                        checkIfCancelled();
                        publishProgress(ProgressUpdate.RESULT, ProgressNetWork.local, obj);
                        // Clearing obj drops the cached value, so the task's result can only be
                        // what the network parse yields.
                        obj = null;
                    }
                }
            } else {
                obj = null;
            }

            // 2.准备请求服务器
            checkIfCancelled();
            // 请求参数动态初始化
            if (callBackListener != null) {
                // Parameter hooks run in a fixed order: general params, then post params, then
                // onAsyncLastParams with the finished set. onParams is called after each non-empty
                // stage so the listener sees the params as they grow.
                Map<String, Object> preParams = callBackListener.onAsyncPreParams();// 初始化常规参数
                if (preParams != null && preParams.size() > 0) {
                    if (null == this.request.params) {
                        this.request.params = new AjaxParams();
                    }
                    initParams(preParams);
                    checkIfCancelled();
                    callBackListener.onParams(this.request.params);
                }
                preParams = callBackListener.onAsyncPrePostParams();// 初始化post的参数集合值
                if (preParams != null && preParams.size() > 0) {
                    initPostParams(preParams);
                    callBackListener.onParams(this.request.params);
                }
                checkIfCancelled();
                callBackListener.onAsyncLastParams(this.request.params);// 最后一次参数设置到网络请求参数集合
            }
            checkIfCancelled();
            HttpStack httpstack = null;
            // An unsupported mode is returned as an HttpException rather than thrown, so it
            // reaches onPostExecute as a failure without touching the network.
            if (request.getmRequestHttpMode() == Request.RequestHttpMode.HTTPCLIENT) {
                httpstack = new HttpClientStack();
            } else if (request.getmRequestHttpMode() == Request.RequestHttpMode.HTTPURLCONNECTION) {
                httpstack = new HurlStack();
            } else {
                return new HttpException(0, "the httpMethod " + request.getmRequestHttpMode()
                        + " is not supported");
            }
            checkIfCancelled();
            HttpResponse response = httpstack.performRequest(request);
            checkIfCancelled();
            if (response == null) {
                return new HttpException(3, "HttpResponse is null");
            }
            int statusCode = response.getStatusLine().getStatusCode();
            checkIfCancelled();
            // A missing entity leaves an empty array, so later decoding gives an empty string
            // rather than failing.
            byte[] data = new byte[0];
            if (response.getEntity() != null) {
                data = entityToBytes(response.getEntity());
            } else {
                data = new byte[0];
            }
            long maxTime = SystemClock.elapsedRealtime() - startTime;
            Logger.d("请求url:====" + request.getUrl() + "\n请求耗时:====" + maxTime + "\n请求状态码:====" + statusCode);
            // Only 200 through 299 count as success. For example, a 304 or 404 returns an
            // exception of type 8 carrying the status code and the body text, and every success
            // hook below is skipped.
            if (statusCode < 200 || statusCode > 299) {
                String msg = "response status error code:" + statusCode;
                HttpException httpException = new HttpException(8, statusCode, msg);
                if (data != null) {
                    String errorStr = new String(data);
                    Logger.d(errorStr + "请求异常服务器返回信息====" + msg);
                    httpException.setStatusContents(errorStr);
                }
                return httpException;
            }
            if (callBackListener != null) {
                checkIfCancelled();
                callBackListener.onAsyncAllHeaders(response.getAllHeaders());
            }
            // Decoded with the request's charset; an unknown charset name throws
            // UnsupportedEncodingException, which the catch below turns into an HttpException.
            String result = new String(data, request.getCharset());
            if (callBackListener != null) {
                checkIfCancelled();
                // Success hooks run in this order: raw text, parse into obj, pre-success with the
                // parsed value, optional custom data, and finally the result published as
                // defNetWork. obj is also returned, so onPostExecute calls onSuccess with it.
                callBackListener.onAsyncFirstSuccess(result);
                checkIfCancelled();
                obj = callBackListener.onAsyncParsing(result);// 处理该网络请求的解析
                checkIfCancelled();
                callBackListener.onAsyncPreSuccess(obj);// 获取请求信息之前的显示
                checkIfCancelled();
                // 结果处理
                Object object = callBackListener.onAsyncCustomData(obj, true);
                if (object != null) {
                    checkIfCancelled();
                    publishProgress(ProgressUpdate.CUSTOM_DATA, ProgressNetWork.network, object);
                }
                checkIfCancelled();
                publishProgress(ProgressUpdate.RESULT, ProgressNetWork.defNetWork, obj);
            }
            // With no listener, obj is still null here, and onPostExecute does nothing without a
            // listener.
            return obj;
        } catch (HttpException e) {
            return e;
        } catch (UnsupportedEncodingException e) {
            return new HttpException(0, "UnsupportedEncodingException:" + e.getMessage());
        }

    }

    /**
     * 处理post请求参数的转化，把传入进来的参数按照类型，设置到post对象的实例
     *
     * @param preParams 传入进来的参数集合
     */
    private void initPostParams(Map<String, Object> preParams) {
        // Creates params if they are absent, then hands each entry to putPostParams unconverted,
        // null values included, in the map's iteration order.
        if (null == this.request.params) {
            this.request.params = new AjaxParams();
        }
        Iterator<Entry<String, Object>> iterator = preParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            this.request.params.putPostParams(entry.getKey(), entry.getValue());

        }

    }

    /**
     * 把传入进来的参数按照类型分别解析，然后完成最后的参数设置
     *
     * @param preParams
     * @throws HttpException
     */
    private void initParams(Map<String, Object> preParams) throws HttpException {
        if (null == this.request.params) {
            this.request.params = new AjaxParams();
        }
        // Unlike the post variant, null values are skipped and each value is converted by type: a
        // String as is, a File as a file, an InputStream as a stream named after the key plus .jpg
        // (key photo gives photo.jpg), and anything else through toString.
        Iterator<Entry<String, Object>> iterator = preParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            if (null != entry.getValue()) {
                if (entry.getValue() instanceof String) {
                    this.request.params.put(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof File) {
                    try {
                        this.request.params.put(entry.getKey(), (File) entry.getValue());
                    } catch (FileNotFoundException e) {
                        // A file that cannot be opened aborts the request: this HttpException
                        // propagates out of doInBackground's try and is returned as its result.
                        throw new HttpException(4, "找不到需要上传的文件:" + e.getMessage());
                    }
                } else if (entry.getValue() instanceof InputStream) {
                    this.request.params
                            .put(entry.getKey(), (InputStream) entry.getValue(), entry.getKey() + ".jpg");
                } else {
                    this.request.params.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return;
    }

    @Override
    protected void onPostExecute(Object result) {
        // All delivery depends on the listener; without one, the result is dropped and the request
        // is not marked over.
        if (callBackListener != null) {
            if (result == null) {
                // A null result, such as a parser that returned null, still counts as success.
                callBackListener.onSuccess(null);
            } else {
                // A Boolean result gets no success or failure call, but onOver still runs below.
                if (result instanceof Boolean) {
                    // 不做处理
                } else if (result instanceof HttpException) {
                    HttpException ex = ((HttpException) result);
                    // Type 5 goes only to onCancelled and type 7 only to onCustomException. Every
                    // other type gets a user-facing message before onFailure. All types are still
                    // logged and passed to onFailureLog.
                    if (ex.getExceptionType() == 5) {
                        callBackListener.onCancelled();
                    } else if (ex.getExceptionType() == 7) {
                        callBackListener.onCustomException(ex.getErrorCode(), ex.getErrorMessage());
                    } else {
                        if (ex.getExceptionType() == 9
                                || ex.getExceptionType() == 10) {
                            ex.setErrorMessage("亲,网络连接不稳...");
                        } else if (ex.getExceptionType() == 8) {
                            // For status failures, the server's body text takes priority: the
                            // message is replaced only when the body was empty, with the text
                            // chosen by status range. For example, 404 gets the 4xx text and 503
                            // the 5xx text.
                            if (TextUtils.isEmpty(ex.getStatusContents())) {
                                if (400 <= ex.getStatusCode()
                                        && ex.getStatusCode() < 500) {
                                    ex.setErrorMessage("^_^ 服务器返回资源有误,正在加紧修复中...");
                                } else if (500 <= ex.getStatusCode()
                                        && ex.getStatusCode() < 600) {
                                    ex.setErrorMessage("^_^ 服务器出错了,正在加紧修复中...");
                                } else {
                                    ex.setErrorMessage("^_^ 服务器返回数据有误,请稍后重试...");
                                }
                            }
                        } else {
                            ex.setErrorMessage("亲,网络连接不稳...");
                        }
                        callBackListener.onFailure(ex);
                    }
                    Logger.d("请求url:====" + request.getUrl() + "\n" + "请求异常:====" + Logger.getErrorInfo(ex));
                    callBackListener.onFailureLog(request, ex);
                } else {// 显示结果成功
                    callBackListener.onSuccess(result);
                }
            }
            // onOver runs on every path through this block, and setIsOver marks the request
            // finished after the listener has been told.
            callBackListener.onOver();
            if (this.request != null) {
                this.request.setIsOver(true);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (callBackListener == null) {
            return;
        }
        // Kinds are compared by reference. This matches because publishProgress boxes these small
        // int constants through Integer.valueOf, which returns cached instances for values from
        // -128 to 127.
        if (values[0] == Integer.valueOf(ProgressUpdate.PROGRESS)) {
            // For PROGRESS, the second and third elements are kilobytes read and total kilobytes,
            // converted back to int through their text form.
            callBackListener.onProgressUpdate(Integer.valueOf(String.valueOf(values[1])),
                    Integer.valueOf(String.valueOf(values[2])));
        } else if (values[0] == Integer.valueOf(ProgressUpdate.RESULT)) {
            if (null != values[1]) {
                try {
                    int netWorkProgress = Integer.parseInt(values[1].toString());
                    if (netWorkProgress == ProgressNetWork.local) {
                        callBackListener.onSuccess(values[2], false);
                        callBackListener.onSuccess(values[2]);
                    } else if (netWorkProgress == ProgressNetWork.network) {
                        callBackListener.onSuccess(values[2], true);
                        callBackListener.onSuccess(values[2]);
                    } else if (netWorkProgress == ProgressNetWork.defLocal) {
                        callBackListener.onSuccess(values[2], false);
                    } else if (netWorkProgress == ProgressNetWork.defNetWork) {
                        callBackListener.onSuccess(values[2], true);
                    }
                } catch (Exception e) {
                    // Exceptions thrown inside the listener's onSuccess are caught here, logged
                    // with the full stack trace and reported through onCustomException, so they do
                    // not escape onProgressUpdate.
                    e.printStackTrace();
                    StackTraceElement[] sts = e.getStackTrace();
                    StringBuffer sbBuffer = new StringBuffer(e.getMessage() + "\r\n");
                    if (sts != null) {
                        for (StackTraceElement st : sts) {
                            sbBuffer.append("ClassName:" + st.getClassName() + ",FileName:" + st.getFileName()
                                    + ",MethodName:" + st.getMethodName() + ",LineNumber:" + st.getLineNumber() + "\r\n");
                        }
                    }
                    Logger.e(sbBuffer.toString());
                    callBackListener.onCustomException("调用onSuccess出错啦,自己好好检查", sbBuffer.toString());
                }
            }
        } else if (values[0] == Integer.valueOf(ProgressUpdate.CUSTOM_DATA)) {
            if (null != values[1]) {
                try {
                    int netWorkProgress = Integer.parseInt(values[1].toString());
                    // Custom data only needs to know the source side, so the def and plain tags of
                    // each side are treated alike.
                    if (netWorkProgress == ProgressNetWork.local || netWorkProgress == ProgressNetWork.defLocal) {
                        callBackListener.onCustomData(values[2], false);
                    } else if (netWorkProgress == ProgressNetWork.network || netWorkProgress == ProgressNetWork.defNetWork) {
                        callBackListener.onCustomData(values[2], true);
                    }
                } catch (Exception e) {
                    StackTraceElement[] sts = e.getStackTrace();
                    StringBuffer sbBuffer = new StringBuffer(e.getMessage() + "\r\n");
                    if (sts != null) {
                        for (StackTraceElement st : sts) {
                            sbBuffer.append("ClassName:" + st.getClassName() + ",FileName:" + st.getFileName()
                                    + ",MethodName:" + st.getMethodName() + ",LineNumber:" + st.getLineNumber() + "\r\n");
                        }
                    }
                    Logger.e(sbBuffer.toString());
                    callBackListener.onCustomException("调用onCustomData出错啦,自己好好检查", sbBuffer.toString());
                }
            }
        }
    }

    /**
     * httpEntity转化为byte数组
     *
     * @param entity
     * @return byte[]
     * @throws HttpException
     */
    private byte[] entityToBytes(HttpEntity entity) throws HttpException {
        // The output stream is sized from the declared content length, narrowed to int.
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool, (int) entity.getContentLength());
        byte[] buffer = null;
        long progSize = 0;
        try {
            InputStream in = entity.getContent();
            if (in == null) {
                throw new HttpException(3, "httpEntity null");
            }
            // The read buffer is borrowed from the pool and handed back in the finally block.
            buffer = mPool.getBuf(1024);
            int count;
            long progCount = 0;
            long maxReadSize = entity.getContentLength();
            while ((count = in.read(buffer)) != -1) {
                checkIfCancelled();
                if (callBackListener != null) {
                    progCount += count;
                    // Progress is published in whole kilobytes after each read. With a declared
                    // length of 5000 bytes and two 1024-byte reads, the update is (2, 4), since
                    // 2048/1024 is 2 and 5000/1024 truncates to 4.
                    progSize = (progCount) / 1024;
                    publishProgress(ProgressUpdate.PROGRESS, (int) progSize, (int) (maxReadSize / 1024));
                }
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            // Read failures become HttpException type 2, so doInBackground returns them like any
            // other failure.
            throw new HttpException(2, "httpEntity Conversion failure:" + e.getMessage());
        } finally {
            try {
                // consumeContent is called whether the read finished or failed, so the entity's
                // content is released on both paths.
                entity.consumeContent();
            } catch (IOException e) {
                throw new HttpException(2, "httpEntity Conversion failure:" + e.getMessage());
            }
            mPool.returnBuf(buffer);
            try {
                bytes.close();
            } catch (IOException e) {
                throw new HttpException(2, "httpEntity Conversion failure:" + e.getMessage());
            }
        }
    }

    /**
     * Cancellation is decided by the listener; without one, the task never checks and runs to
     * completion.
     */
    private void checkIfCancelled() throws HttpException {
        if (callBackListener != null) {
            callBackListener.checkIfCancelled();
        }
    }
}
