/*
 * Login reply pairing a Token with the app user's UserInfo.
 */
package com.evvalio.lvying.net.response;

import com.evvalio.lvying.bean.Token;
import com.evvalio.lvying.bean.UserInfo;

public class LoginResponse {
	public Token token;
	public UserInfo appUser;
}
