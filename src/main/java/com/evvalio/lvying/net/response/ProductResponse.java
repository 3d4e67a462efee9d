package com.evvalio.lvying.net.response;

import com.evvalio.lvying.bean.Product;

/**
 * Single product variant of ProductListResponse, with the same auth flag.
 */
public class ProductResponse{
	public int auth;//auth	是否需要登录 auth = 1 需要登录
	public Product tProduct;
}
