package com.bridenia.sdk.ad.internal;

import java.io.Serializable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 这是一个请求队列，只负责存储请求，不会处理请求
 */
public class RequestQueue implements Serializable {

	private static final long serialVersionUID = 2954628505489339277L;

	private ConcurrentLinkedQueue<TrackingRequest> queue;

	public RequestQueue() {
		queue = new ConcurrentLinkedQueue<TrackingRequest>();
	}

	/**
	 * 添加一个请求
	 * @param request	请求
	 * @return	如果成功，返回本次请求，否则返回NULL
	 */
	public TrackingRequest add(TrackingRequest request) {

		if (request == null || com.bridenia.sdk.ad.util.StringUtils.isEmpty(request.url)) {
			return null;
		}
		
		//锁住请求后再入队
		synchronized (request) {
			queue.add(request);	
		}

		return request;
	}

	public TrackingRequest poll() {
		return queue.poll();
	}
}
