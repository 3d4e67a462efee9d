package com.evvalio.lvying.net.response;

import com.evvalio.lvying.bean.Product;

import java.util.List;

/**
 * Check auth before using list: auth 1 means the user must log in.
 */
public class ProductListResponse{
	public int auth;//auth	是否需要登录 auth = 1 需要登录
	public List<Product> list;
	
}
