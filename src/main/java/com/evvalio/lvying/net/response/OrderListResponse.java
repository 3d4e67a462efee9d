/*
 * Response carrying a list of OrderInfo entries under list.
 */
package com.evvalio.lvying.net.response;

import com.evvalio.lvying.bean.OrderInfo;

import java.util.List;

public class OrderListResponse{
	/**
	* 订单信息列表
	*/
	public List<OrderInfo> list;

}
