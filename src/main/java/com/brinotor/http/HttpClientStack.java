/*
 * Sends GET and POST requests through Apache HttpClient and maps transport failures to numbered
 * HttpException codes. performRequest first rebuilds the client from Request's static timeout and
 * connection settings, then dispatches on the request method. GET puts every parameter in the
 * query string. POST puts only the system parameters in the URL and sends the rest as a body
 * chosen by the post content type. Headers come from an optional header array, then from a
 * name/value map.
 */
package com.brinotor.http;

import android.net.Uri;

import com.brinotor.http.core.AjaxParams;
import com.brinotor.http.exception.HttpException;
import com.brinotor.http.impl.HttpStack;
import com.brinotor.http.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * The client field is replaced on every performRequest call, so get and post rely on
 * initHttpClient having run first for the same request.
 */
public class HttpClientStack implements HttpStack {
    private DefaultHttpClient httpClient;
    private HttpContext httpContext;
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    @Override
    public HttpResponse performRequest(Request request) throws HttpException {
        //初始化httpclient，可以进行连接参数设定
        initHttpClient(request);
        switch (request.getmMethod()){
            case Request.Method.GET:
                return get(request);
            case Request.Method.POST:
                return post(request);
            default:
                // Any method other than GET or POST fails with code 0 before a network call is
                // made.
                throw new HttpException(0, ("the method " + request.getmMethod() + " is not supported"));
        }
    }

    public HttpResponse get(Request request) throws HttpException {
        try {
            // The query is appended before Uri.encode, which escapes every character outside
            // Request.ALLOWED_URI_CHARS in the finished URL.
            HttpGet httpGet = new HttpGet(Uri.encode(getUrlWithQueryString(request.url, request.params), Request.ALLOWED_URI_CHARS));
            if(request.header!=null){
                // setHeaders replaces the request's whole header set, so the map headers are added
                // after it to keep both.
                httpGet.setHeaders(request.header);
            }
            addHeader(httpGet, request.headers);
            return httpClient.execute(httpGet);
        } catch (ConnectTimeoutException e) {
            throw new HttpException(9, e.getMessage());
        } catch (SocketTimeoutException e) {
            throw new HttpException(10, e.getMessage());
        } catch (ClientProtocolException e) {
            throw new HttpException(1, e.getMessage());
        } catch (IOException e) {
            throw new HttpException(2, e.getMessage());
        }
    }

    private HttpResponse post(Request request) throws HttpException {
        try {
            // Only getSystemParamString goes into the URL here; the remaining parameters travel in
            // the entity set by addBodyIfExists.
            final HttpPost httpPost = new HttpPost(Uri.encode(getUrlPostWithQueryString(request.url, request.params), Request.ALLOWED_URI_CHARS));
            Logger.d(httpPost.getURI().toString());
            addBodyIfExists(httpPost, request);
            // setHeaders replaces all headers, including the Content-Type just added, so that
            // Content-Type survives only when request.header is null.
            if(request.header!=null){
                httpPost.setHeaders(request.header);
            }
            addHeader(httpPost, request.headers);
            HttpResponse response = httpClient.execute(httpPost);

            response.getAllHeaders();
            return response;
        } catch (ConnectTimeoutException e) {
            throw new HttpException(9, e.getMessage());
        } catch (SocketTimeoutException e) {
            throw new HttpException(10, e.getMessage());
        } catch (ClientProtocolException e) {
            throw new HttpException(1, e.getMessage());
        } catch (IOException e) {
            throw new HttpException(2, e.getMessage());
        }
    }

    /**
     * A null params object leaves the POST without a body or Content-Type. JSON and URL-encoded
     * types get a matching Content-Type with the AjaxParams charset; any other type gets
     * params.getEntity() and no Content-Type from this method.
     */
    private void addBodyIfExists(HttpEntityEnclosingRequestBase httpRequest, Request request) {
        if (request.params != null) {
            if (request.getPostContentType() == Request.PostContentType.JSON_ENCODED) {
                httpRequest.addHeader(HEADER_CONTENT_TYPE,getJsonBodyContentType());
            }else if(request.getPostContentType() == Request.PostContentType.URL_ENCODED){
                httpRequest.addHeader(HEADER_CONTENT_TYPE,getBodyContentType());
            }
            httpRequest.setEntity(paramsToEntity(request.params,request.getPostContentType()));
        }
    }

    private static String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + AjaxParams.getParamsEncoding();
    }
    private static String getJsonBodyContentType(){
        return "application/json; charset=" + AjaxParams.getParamsEncoding();
    }

    private static void addHeader(HttpUriRequest httpRequest, Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                httpRequest.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Request.socketTimeout serves as the pool wait timeout, the read timeout and the connect
     * timeout at once. Total connections are capped at 10 regardless of the per-route limit from
     * Request.maxConnections.
     */
    private void initHttpClient(Request request) {
        HttpParams httpParams = new BasicHttpParams();
        // 请求超时,获取httpClient的超时时间
        ConnManagerParams.setTimeout(httpParams, Request.socketTimeout);
        // 每个路由的最大连接数
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(Request.maxConnections));
        // 客户端总并行链接最大数
        ConnManagerParams.setMaxTotalConnections(httpParams, 10);
        //socket sotimeout同步数据的超时时间
        HttpConnectionParams.setSoTimeout(httpParams, Request.socketTimeout);
        //socket ConnectionTimeout连接超时
        HttpConnectionParams.setConnectionTimeout(httpParams, Request.socketTimeout);
        // 不使用延迟发送
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        // 设置 socket 的缓冲区大小
        HttpConnectionParams.setSocketBufferSize(httpParams, Request.DEFAULT_SOCKET_BUFFER_SIZE);
        // 设置协议的参数
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // setHttpClient
        httpContext = new SyncBasicHttpContext(new BasicHttpContext());

        httpClient = new DefaultHttpClient(httpParams);
    }

    private String getUrlWithQueryString(String url, AjaxParams params) {
        if (params != null) {
            String paramString = params.getAllParamString();
            if (url.contains("?")) {
                url += "&" + paramString;
            } else {
                url += "?" + paramString;
            }
        }
        return url;
    }

    /**
     * Same joining rule as getUrlWithQueryString, but only the system parameter string is
     * appended.
     */
    private String getUrlPostWithQueryString(String url, AjaxParams params) {
        if (params != null) {
            String paramString = params.getSystemParamString();
            if (url.contains("?")) {
                url += "&" + paramString;
            } else {
                url += "?" + paramString;
            }
        }
        return url;
    }

    /**
     * The entity type follows the post content type: JSON, URL-encoded form, or the generic entity
     * for any other value. Null params give a null entity.
     */
    private HttpEntity paramsToEntity(AjaxParams params, int postContentType) {
        HttpEntity entity = null;

        if (params != null) {
            if (postContentType == Request.PostContentType.JSON_ENCODED) {
                entity = params.getJsonEntity();
            } else if (postContentType == Request.PostContentType.URL_ENCODED) {
                entity = params.getPostEntity();
            }else{
                entity = params.getEntity();
            }
        }
        return entity;
    }

    /**
     * Wraps a response entity so its content is read through gzip decompression.
     */
    private static class InflatingEntity extends HttpEntityWrapper {
        public InflatingEntity(HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // The decompressed size is not known in advance, so -1 reports the length as unknown.
            return -1;
        }
    }

}
