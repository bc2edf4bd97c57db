/*
 * Sends one HTTP request through HttpURLConnection and returns the reply as an Apache
 * HttpResponse. performRequest builds the URL from the request's url and params, opens a plain or
 * TLS connection depending on the scheme, copies the header map and then the Header array onto it,
 * sets the method and any POST body, and then reads the status, body stream and headers. Between
 * these steps it calls request.checkIfCancelled, so a cancelled request stops before more network
 * work is done. Low-level exceptions are mapped onto numbered HttpException codes.
 */
package com.brinotor.http;

import android.net.Uri;

import com.brinotor.http.core.AjaxParams;
import com.brinotor.http.exception.HttpException;
import com.brinotor.http.impl.HttpStack;
import com.brinotor.http.util.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class HurlStack implements HttpStack {

	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	/**
	 * Protocol name passed to SSLContext.getInstance when the URL is https.
	 */
	private static final String PROTOCOL = "TLS";
    @Override
    public HttpResponse performRequest(Request request) throws HttpException {
        try {
        	URL mURL = null;
        	// Both branches append params as a query string, and the whole string then goes
        	// through Uri.encode. That call escapes every character that is not alphanumeric or
        	// listed in ALLOWED_URI_CHARS, so '?', '&', '=' and '%' are kept while a space becomes
        	// %20.
        	if (request.getmMethod() == Request.Method.GET) {
                mURL = new URL(Uri.encode(getUrlWithQueryString(request.url,
                        request.params), Request.ALLOWED_URI_CHARS));
        	} else {
        		mURL = new URL(Uri.encode(getUrlPostWithQueryString(request.url,
        				request.params), Request.ALLOWED_URI_CHARS));
        	}
        	Logger.d(mURL.toString());
        	HttpURLConnection mConnection = null;
        	//如果为https
        	request.checkIfCancelled();
            if (mURL.toString().startsWith("https")) {
            	SSLContext sslcontext = SSLContext.getInstance(PROTOCOL);
                //不指定密钥管理器、信任管理器和随机数，均使用系统默认
                sslcontext.init(null, null, null);
                mConnection = openHttpsURLConnection(mURL,request,sslcontext);
            }else{
            	mConnection = openConnection(mURL,request);
            } 
            // The map entries are added before the Header array. addRequestProperty appends
            // instead of replacing, so a name that appears in both is sent with both values.
            if (request.headers != null && request.headers.size() > 0) {
            	Iterator<String> paramsIterator = request.headers.keySet()
                        .iterator();
                while (paramsIterator.hasNext()) {
                    String key = paramsIterator.next();
                    String value = request.headers.get(key);
                    mConnection.addRequestProperty(key, value);
                }
            }
            //添加请求头
            if (request.header != null && request.header.length > 0) {
            	for (Header h : request.header) {
                    if (h != null){
                    	mConnection.addRequestProperty(h.getName(), h.getValue());
                    }
                }
            }
            request.checkIfCancelled();
            setConnectionParametersForRequest(mConnection, request);
            request.checkIfCancelled();
            // Initialize HttpResponse with data from the HttpURLConnection.
            ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
            request.checkIfCancelled();
            // getResponseCode blocks until the server replies. The read timeout is 0, so only
            // connecting is bounded by a timeout and this wait is not.
            int responseCode = mConnection.getResponseCode();
            request.checkIfCancelled();
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                // Signal to the caller that something was wrong with the connection.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            // The status line always reports HTTP/1.1, whatever version the server used; only the
            // code and message come from the connection.
            BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion, mConnection.getResponseCode(), mConnection.getResponseMessage());
            BasicHttpResponse response = new BasicHttpResponse(responseStatus);
            // The entity wraps the live connection stream, so the caller must read and close it;
            // the connection is not disconnected here.
            response.setEntity(entityFromConnection(mConnection));

            // getHeaderFields lists the status line under a null key, which is skipped. For a
            // repeated header only the first value is kept, so two Set-Cookie lines produce one
            // header.
            for (Map.Entry<String, List<String>> header : mConnection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
                    response.addHeader(h);
                }
            }
            return response;
        } catch (ConnectTimeoutException e) {
			throw new HttpException(9, e.getMessage());
		} catch (SocketTimeoutException e) {
			throw new HttpException(10, e.getMessage());
		} catch (MalformedURLException e) {
			throw new HttpException(0, e.getMessage());
		} catch (ConnectException e) {
			throw new HttpException(11,e.getMessage());
		} catch (IOException e) {
			HttpException ex = new HttpException(2,e.getMessage());
			ex.setException(e);
			throw ex;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
        throw new HttpException(10,"证书错误");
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
     * Same joining rule as getUrlWithQueryString. It is used for every non-GET method, so POST
     * params also appear in the URL.
     */
    private String getUrlPostWithQueryString(String url, AjaxParams params) {
        if (params != null) {
        	String paramString = params.getAllParamString();
            if(url.contains("?")){
                url += "&" + paramString;
            }else{
                url += "?" + paramString;
            }
        }
        return url;
    }
    /**
     * 创建连接对象
     * @param url
     * @return
     * @throws HttpException
     */
    protected HttpURLConnection createConnection(URL url)
            throws HttpException {
        try {
            // openConnection does not connect yet; the settings applied afterwards take effect
            // when the connection is first used.
            return (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
        	throw new HttpException(2, e.getMessage());
        }
    }
    /**
     * 打开链接
     * @param url
     * @param request
     * @return
     * @throws HttpException
     */
    private HttpURLConnection openConnection(URL url, Request request) throws HttpException {
        HttpURLConnection connection = createConnection(url);
        // Request.socketTimeout is read each time a connection is opened, so changing it affects
        // only later requests.
        connection.setConnectTimeout(Request.socketTimeout);
        //永远不超时
        connection.setReadTimeout(0);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        return connection;
    }
    /**
     * 打开链接
     * @param url
     * @param request
     * @return
     * @throws HttpException
     */
    private HttpsURLConnection openHttpsURLConnection(URL url, Request request, SSLContext sslcontext) throws HttpException {
    	HttpsURLConnection connection = null;
    	try {
    		// Opens the connection directly rather than through createConnection, so a subclass
    		// override of createConnection applies only to plain http.
    		connection = (HttpsURLConnection) url.openConnection();
		} catch (IOException e) {
			throw new HttpException(2, e.getMessage());
		}
    	
        connection.setConnectTimeout(Request.socketTimeout);
        //永远不超时
        connection.setReadTimeout(0);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        // The factory is set on this connection only, so the process-wide default socket factory
        // is left unchanged.
        connection.setSSLSocketFactory(sslcontext.getSocketFactory());
        connection.setHostnameVerifier(hostnameVerifier);
        return connection;
    }
    
    /**
     * Delegates at each call to the platform default verifier, so hostname checks match the
     * default behaviour.
     */
    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier()
					.verify(hostname, session);
		}
	};

    /**
     * 设置链接参数
     * @param connection
     * @param request
     * @throws HttpException
     */
    private void setConnectionParametersForRequest(HttpURLConnection connection, Request request)
            throws HttpException {
        try {
            // Only GET and POST are handled. PUT and DELETE reach the default case and fail with
            // code 0.
            switch (request.getmMethod()) {
                case Request.Method.GET:
                    connection.setRequestMethod("GET");
                    break;
                case Request.Method.POST:
                    connection.setRequestMethod("POST");
                    addBodyIfExists(connection, request);
                    break;
                default:
                    throw new HttpException(0, "the method " + request.getmMethod() + " is not supported");
            }
        }catch (ProtocolException e){
        	throw new HttpException(0, e.getMessage());
        }catch (HttpException e) {
        	throw new HttpException(0, e.getMessage());
		} catch (IOException e) {
			throw new HttpException(2, e.getMessage());
		}
    }
    /**
     * 为添加post消息体
     * @param connection
     * @param request
     * @throws HttpException
     * @throws IOException
     */
    private static void addBodyIfExists(HttpURLConnection connection, Request request)
            throws IOException, HttpException {
    	// With no params, a POST is sent with no body and no Content-Type.
    	if (request.params == null) {
    		return;
    	}
    	byte[] body = null;
    	// postContentType chooses the body source: JSON_ENCODED uses getJsonBody, URL_ENCODED uses
    	// getPostBody, and any other value, including the default DATA_ENCODE, uses getBody.
    	if(request.getPostContentType() == Request.PostContentType.JSON_ENCODED){
    		body = request.params.getJsonBody();
    		if(body!=null){
    			Logger.i(new String(body));
    		}
    	}else if(request.getPostContentType() == Request.PostContentType.URL_ENCODED){
    		body = request.params.getPostBody();
    	}else{
    		body = request.params.getBody();
    	}
        if (body != null) {
            // doOutput must be set before getOutputStream. getOutputStream connects, after which
            // request properties can no longer be added, so Content-Type is set first. A null body
            // leaves doOutput false.
            connection.setDoOutput(true);
            if(request.getPostContentType() == Request.PostContentType.JSON_ENCODED){
            	connection.addRequestProperty(HEADER_CONTENT_TYPE, getJsonBodyContentType());
            }else{
            	connection.addRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType());
            }
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();
        }
    }
    private static String getBodyContentType() {
    	// The charset comes from the shared AjaxParams encoding, so it matches how the params were
    	// encoded.
    	return "application/x-www-form-urlencoded; charset=" + AjaxParams.getParamsEncoding();
    }
    private static String getJsonBodyContentType() {
    	return "application/json; charset=" + AjaxParams.getParamsEncoding();
    }
    /**
     * 由连接创建响应实体
     * @param connection
     * @return
     */
    private static HttpEntity entityFromConnection(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            // getInputStream() throws for error statuses such as 404, so the error stream is used
            // as the body instead. That stream is null when the server sent no body, which is
            // read as an empty body.
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
        }
        
        entity.setContent(inputStream != null ? inputStream : new java.io.ByteArrayInputStream(new byte[0]));
        // getContentLength returns -1 when the server sent no length, and that value is copied as
        // is.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }
    
    /**
	 * 一个所有证书都信任的管理器
	 * 
	 */
	public class TrustAllManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {

			return null;
		}

	}
}
