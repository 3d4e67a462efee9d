package com.evvalio.lvying.net.response;

public class AdResponse{
	public String adUrl;//广告图片	string
	public String content;//内容	string
	public String link;//链接	String
	/**
	 * id and seq are long here, although the server types them as int.
	 */
	public long id;// 广告id	Int
	public int type;//	广告类型	Short	1：首页  2：模版页
	public String title;//广告标题	string
	public long seq;//广告顺序	int
	public int status;//广告状态	short	1：上架  2：下架
	public int deleteFlag;//	删除标志	int	0：正常 -1：删除
	public String createTime;// 创建时间
	public String updateTime;// 更新时间

}
