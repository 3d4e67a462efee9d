/*
 * Password-recovery request body carrying a name or email plus an email.
 */
package com.evvalio.lvying.net.request;

public class FindPswRequest {
	public String name;//用户昵称/用户邮箱
	public String email;//用户邮箱
}
