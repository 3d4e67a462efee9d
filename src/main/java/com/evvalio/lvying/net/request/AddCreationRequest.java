/*
 * Describes one creation, which the file's own comment likens to an order, as an ORMLite-mapped
 * row in creation_table; being Serializable, the whole object can also be passed between
 * components. Every field is a persisted column. The group id in id is an ordinary column, not the
 * key, so it can repeat or stay zero without clashing. The local primary key is localId, which
 * ORMLite generates on insert.
 */
package com.evvalio.lvying.net.request;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

// 即：我的拍档： 相当于 订单

@DatabaseTable(tableName = "creation_table")
public class AddCreationRequest implements Serializable{
	/**
	* 组id
	*/
	@DatabaseField
	public long id;
	/**
	* 背景介绍
	*/
	@DatabaseField
	public String description;
	/**
	* 拍摄用时
	*/
	@DatabaseField
	public String display;
	/**
	* 主题曲
	*/
	@DatabaseField
	public String mainStar;
	/**
	* 作品剧照
	*/
	@DatabaseField
	public String photo;
	/**
	* 封面图片
	*/
	@DatabaseField
	public String mainPic;
	/**
	* 创作者姓名
	*/
	@DatabaseField
	public String uname;
	/**
	* 主演
	*/
	@DatabaseField
	public String playactor;
	/**
	* 作品名称
	*/
	@DatabaseField
	public String title;
	/**
	* 创作者id
	*/
	@DatabaseField
	public long uid;
	/**
	* 拍摄模板id
	*/
	@DatabaseField
	public long templateId;
	/**
	* 拍摄模板名称
	*/
	@DatabaseField
	public String templateName;
	/**
	* 视频播放地址
	*/
	@DatabaseField
	public String movieUrl;
	/**
	* 视频
	*/
	@DatabaseField
	public String videoPath;
	/**
	* 压缩包下载地址
	*/
	@DatabaseField
	public String zipUrl;
	/**
	 * Persisted as its own column, separate from tags; nothing here keeps the two in step.
	 */
	@DatabaseField
	public String tag_ids;
	/**
	* 音频url
	*/
	@DatabaseField
	public String audioUrl;
	/**
	 * 音频文件，这里是本地存储音频地址
	 */
	@DatabaseField
	public String audioPath;
	/**
	* 作品形状数量
	*/
	@DatabaseField
	public long shapeNum;
	/**
	* 创建时间
	*/
	@DatabaseField
	public String createTime;
	/**
	* 更新时间
	*/
	@DatabaseField
	public String updateTime;
	/**
	* 订单编号
	*/
	@DatabaseField
	public String orderNo;
	/**
	* 导演、编辑
	*/
	@DatabaseField
	public String director;
	/**
	* 订单状态
	*/
	@DatabaseField
	public String state;
	/**
	* 标签名称（逗号分隔）
	*/
	@DatabaseField
	public String tags;

	// 本地数据库自增主键
	@DatabaseField(generatedId = true)
	public long localId;
}
