/*
 * Request to complete an identity's name, telephone and ID number, keyed by the tenant user id.
 */
package com.synefen.identity.domains.services.commands;

import com.synefen.Infrastructures.exceptions.ArgumentTenantException;

import org.springframework.util.StringUtils;

import lombok.Data;

/**
 * 完善身份基本信息
 */
@Data
public class UpdateIdentityBasicCommand {
    private String tenantUserId;
    private String name;
    private String telephone;
    private String idNum;

    public void validate() {
        // Only the key is required; a null or empty name, telephone or idNum passes validation.
        if (!StringUtils.hasLength(this.tenantUserId)) {
            throw new ArgumentTenantException("租户用户id不能为空");
        }
    }
}
