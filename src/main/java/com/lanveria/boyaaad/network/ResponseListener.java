package com.lanveria.boyaaad.network;

/**
 * 请求回调，在请求线程上调用
 */
public interface ResponseListener<T> {
	void onSuccess(T response);

	void onError(T response);
}
