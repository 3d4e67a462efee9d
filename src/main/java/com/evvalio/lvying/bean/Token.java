/*
 * Holds the access token and the refresh token, which are returned together.
 */
package com.evvalio.lvying.bean;

public class Token {
    public String token;
    public String refreshToken;
}
