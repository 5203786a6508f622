/*
 * Request to start password recovery for a login name by a chosen action; data holds that action's
 * payload.
 */
package com.synefen.identity.domains.services.commands;

import com.synefen.Infrastructures.exceptions.ArgumentTenantException;
import com.synefen.identity.domains.enums.ForgetPasswordAction;

import org.springframework.util.StringUtils;

import lombok.Data;

/**
 * 准备重置密码
 */
@Data
public class PrepareResetPasswordCommand {
    private String loginName;
    private ForgetPasswordAction action;
    /**
     * 人脸识别时为人脸图片
     */
    private String data;

    public void validate() {
        // hasLength rejects null and empty names but accepts whitespace-only ones; action and data
        // are not checked.
        if (!StringUtils.hasLength(this.loginName)) {
            throw new ArgumentTenantException("登录账号不能为空");
        }
    }
}
