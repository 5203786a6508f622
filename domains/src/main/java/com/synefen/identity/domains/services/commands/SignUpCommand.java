/*
 * Registration input linking a tenant user id to a name, telephone and ID number.
 */
package com.synefen.identity.domains.services.commands;

import lombok.Data;

/**
 * 注册
 */
@Data
public class SignUpCommand {
    private String tenantUserId;
    private String name;
    private String telephone;
    private String idNum;
}
