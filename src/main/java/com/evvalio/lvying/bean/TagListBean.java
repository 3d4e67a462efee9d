/*
 * Page result that extends the raw BasePageInfo and adds TagBean items in records.
 */
package com.evvalio.lvying.bean;

import java.util.List;

public class TagListBean extends BasePageInfo {

    public List<TagBean> records;
}
