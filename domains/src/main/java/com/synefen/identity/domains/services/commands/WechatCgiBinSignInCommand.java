/*
 * Sign-in input from the official-account channel: openId, unionId, nickname and a system code,
 * none of them validated here.
 */
package com.synefen.identity.domains.services.commands;

import lombok.Data;

/**
 * 微信公众号登录
 */
@Data
public class WechatCgiBinSignInCommand {
    private String openId;
    private String unionId;
    private String nicky;
    private String sysCode;
}
