/*
 * Login reply that pairs a Token with the user's UserInfo, held under appTourist.
 */
package com.evvalio.lvying.bean;

public class WeixinLoginResponse {

    public Token token;
    public UserInfo appTourist;
}
