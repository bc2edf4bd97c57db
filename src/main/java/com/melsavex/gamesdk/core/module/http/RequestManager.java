/*
 * Keeps one process-wide registry that starts HTTP requests and groups them by tag, so a caller
 * can cancel all tracked requests that share a tag with one call. addRequest runs the request
 * first and then files it under its tag. cancelRequests cancels each listed request and then drops
 * that tag's list. Both methods lock the same map, so they can be called from different threads.
 */
package com.melsavex.gamesdk.core.module.http;

import com.brinotor.http.Request;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestManager {
	
	private HashMap<Object, ArrayList<Request>> requestsByTag = new HashMap<Object, ArrayList<Request>>();

    /**
     * The field is volatile so that the double-checked lock in getInstance gives other threads a
     * fully built instance. Only the first caller that finds it null inside the lock creates it.
     */
    private static volatile RequestManager instance = null;
    
    private RequestManager() {
        
    }
    
    public static RequestManager getInstance() {
        if (instance == null) {
        	synchronized (RequestManager.class) {
				if(instance == null){
					instance = new RequestManager();
				}
			}
        }
        return instance;
    }
    
    public final void addRequest(Request request){
		request.execute();
		synchronized (requestsByTag) {
			// A request with an empty tag is executed but never tracked, so cancelRequests cannot
			// reach it, and addRequest throws. Tracked requests stay listed until their tag is
			// cancelled.
			if(!StringUtils.isEmpty(request.getTag())){
				if(requestsByTag.containsKey(request.getTag())){
					requestsByTag.get(request.getTag()).add(request);
				}else{
					ArrayList<Request> requests = new ArrayList<Request>();
					requests.add(request);
					requestsByTag.put(request.getTag(), requests);
				}
			}else{
				throw new IllegalArgumentException("必须为Request设置tag,否则无法定位取消");
			}
		}
	}
	
	public final void cancelRequests(Object tag) {
		synchronized (requestsByTag) {
			ArrayList<Request> requests = requestsByTag.get(tag);
			if (requests != null) {
				for (Request request : requests) {
					if(request != null){
						request.cancel();
					}
				}
			}
			requestsByTag.remove(tag);
		}
	}

}
