/*
 * Immutable holder for a username-password identity user's id, tenant user id, name, id number and
 * password; Lombok generates only getters.
 */
package com.synefen.identity.domains.repositories.dtos;

import lombok.Getter;

/**
 *
 * 普通身份用户信息
 * 主要场景用于 租户用户给身份用户分配角色
 * 和 带头像登录信息
 * 场景 ： 普通登录、修改密码
 *
 */
@Getter

public class IdentityUserNamePasswordDTO {
    private final String identityUserId;

    private final String name;

    private final String idNum;

    private final String password;

    private final String tenantUserId;

    /**
     * The parameter order is identityUserId, tenantUserId, name, idNum, password, which differs
     * from the field order, so callers must pass tenantUserId second.
     */
    public IdentityUserNamePasswordDTO(String identityUserId, String tenantUserId, String name, String idNum, String password) {
        this.identityUserId = identityUserId;
        this.name = name;
        this.idNum = idNum;
        this.password = password;
        this.tenantUserId = tenantUserId;
    }
}
