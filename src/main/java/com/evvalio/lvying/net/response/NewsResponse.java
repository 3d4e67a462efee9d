/*
 * Response wrapping a list of News records.
 */
package com.evvalio.lvying.net.response;

import com.evvalio.lvying.bean.News;

import java.util.List;

public class NewsResponse {
	public List<News> records;
}
