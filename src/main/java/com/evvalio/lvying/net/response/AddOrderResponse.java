/*
 * Server reply to an uploaded order, carrying the group id it assigned.
 */
package com.evvalio.lvying.net.response;

public class AddOrderResponse{
	//上传的订单是不带组id的，但是服务器返回的结果是带有组id的，
	/**
	 * 组id
	 */
	public int groupid;
	
}
