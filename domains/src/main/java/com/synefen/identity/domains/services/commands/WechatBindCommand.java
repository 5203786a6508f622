/*
 * Request to bind an openId, a nickname and a unionId to the account named by tenantId.
 */
package com.synefen.identity.domains.services.commands;

import com.synefen.Infrastructures.exceptions.ArgumentTenantException;

import org.springframework.util.StringUtils;

import lombok.Data;

/**
 * 绑定微信
 */
@Data
public class WechatBindCommand {
    private String tenantId;
    private String openId;
    private String nicky;
    private String unionId;

    public void validate() {
        if (!StringUtils.hasLength(this.tenantId)) {
            throw new ArgumentTenantException("租户用户id不能为空");
        }
        // Only tenantId and openId must be non-empty; nicky and unionId are not checked.
        if (!StringUtils.hasLength(this.openId)) {
            throw new ArgumentTenantException("openId不能为空");
        }
    }
}
