package com.evvalio.lvying.net.request;

/**
 * Registration fields; county holds the province or city, not a county.
 */
public class RegisterRequest{
	/**
	* 邮箱
	*/
	public String mailbox;
	/**
	* 用户名字
	*/
	public String name;
	/**
	* 用户姓氏
	*/
	public String surname;
	/**
	* 密码
	*/
	public String password;
	/**
	* 所在城市省份
	*/
	public String county;
	/**
	* 公司机构
	*/
	public String company;
	
}
