/*
 * Request to finish password recovery with the token from the prepare step, an optional SMS code
 * and the new password.
 */
package com.synefen.identity.domains.services.commands;

import com.synefen.Infrastructures.exceptions.ArgumentTenantException;

import org.springframework.util.StringUtils;

import lombok.Data;

/**
 * 重置密码
 */
@Data
public class ResetPasswordCommand {
    private String loginName;
    private String jwt;
    /**
     * 短信验证码
     */
    private String code;
    private String newPassword;

    public void validate() {
        if (!StringUtils.hasLength(this.loginName)) {
            throw new ArgumentTenantException("登录账号不能为空");
        }
        // Only loginName and jwt are required, so code and newPassword may still be null or empty
        // after validate passes.
        if (!StringUtils.hasLength(this.jwt)) {
            throw new ArgumentTenantException("jwt不能为空");
        }
    }
}
