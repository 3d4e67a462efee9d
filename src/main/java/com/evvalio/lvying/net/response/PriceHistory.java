/*
 * Holds price-history data as a list of Goods. PriceCate records a start and end index range with
 * a dayTime value.
 */
package com.evvalio.lvying.net.response;

import java.util.List;

public class PriceHistory {
	//历史价格查询，可以按月，或者按天来查询
	public List<Goods> goodsList;

	public static class Goods{
		public  boolean isCate=false;
	}

	public static class PriceCate{
		public String no;
		public int startIdx;
		public int endIdx;
		public long dayTime;
	}
}
