/*
 * Sign-in request by openId, carrying the client IP.
 */
package com.synefen.identity.domains.services.commands;

import com.synefen.Infrastructures.exceptions.ArgumentTenantException;

import org.springframework.util.StringUtils;

import lombok.Data;

/**
 * 微信登录
 */
@Data
public class WechatSignInCommand {
    private String openId;
    private String ipAddress;

    public void validate() {
        // Only openId is checked; ipAddress may be empty.
        if (!StringUtils.hasLength(this.openId)) {
            throw new ArgumentTenantException("openId不能为空");
        }
    }
}
