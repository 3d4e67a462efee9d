/*
 * Holds the agreement text from the response in its single public field.
 */
package com.evvalio.lvying.bean;

/**
 * 隐私协议（GET get_privacy_agreement）
 */
public class PrivacyBean {
    public String content;
}
