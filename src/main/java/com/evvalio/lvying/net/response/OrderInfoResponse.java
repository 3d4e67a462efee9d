/*
 * Response carrying a single OrderInfo under the field order.
 */
package com.evvalio.lvying.net.response;

import com.evvalio.lvying.bean.OrderInfo;

public class OrderInfoResponse{
	/**
	* 订单信息
	*/
	public OrderInfo order;
}
