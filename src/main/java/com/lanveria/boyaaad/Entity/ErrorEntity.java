package com.lanveria.boyaaad.Entity;

/**
 * 服务器返回的错误信息
 */
public class ErrorEntity {
	int code;
	String type, message;

	public void setCode(int code) {
		this.code = code;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
