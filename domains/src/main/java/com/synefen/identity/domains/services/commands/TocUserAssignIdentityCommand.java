/*
 * Request naming a third-party subject by openId and unionId, plus the tenant user, name and phone
 * to link it to.
 */
package com.synefen.identity.domains.services.commands;

import lombok.Data;

/**
 * C端用户关联租户用户身份
 */
@Data
public class TocUserAssignIdentityCommand {
    private String openId;
    private String unionId;
    private String tenantUserId;
    private String name;
    private String phone;
}
