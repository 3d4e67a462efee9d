package com.evvalio.lvying.net.request;

/**
 * Profile fields sent when editing the user; sex travels as an int.
 */
public class EditUsrRequest{
	/**
	* 用户名字
	*/
	public String name;
	/**
	* 用户姓氏
	*/
	public String surname;
	/**
	* 用户性别
	*/
	public int sex;
	/**
	 * 用户省市
	 */
	public String county;
	/**
	* 公司机构
	*/
	public String company;
	/**
	* 头像
	*/
	public String photo;

}
