/*
 * Request body holding only a token string.
 */
package com.evvalio.lvying.net.request;

public class BaseTokenRequest {
	public String token;
}
