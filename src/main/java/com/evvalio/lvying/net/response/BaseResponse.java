package com.evvalio.lvying.net.response;

/**
 * Common envelope; BasePresenter sends the user to login when code is 1001.
 */
public class BaseResponse<T>{
	public boolean success;//请求是否成功	Boolean
	public String msg;//消息提示	String
	public String code;
	public T obj;// 对象
	
}
