package com.lanveria.boyaaad.httpUtil;

/**
 * 一次请求的应答内容
 */
public class HttpResult {
	public byte[] result = new byte[0];
}
