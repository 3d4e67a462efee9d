/*
 * Registration reply with the same Token and UserInfo pair as login.
 */
package com.evvalio.lvying.net.response;

import com.evvalio.lvying.bean.Token;
import com.evvalio.lvying.bean.UserInfo;

public class RegisterResponse{

	public Token token;
	public UserInfo appUser;

}
