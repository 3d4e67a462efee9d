/*
 * Login request body with a login name and password.
 */
package com.evvalio.lvying.net.request;

public class LoginRequest {
	public String loginName;
	public String psw;
}
