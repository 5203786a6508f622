/*
 * Request to change a tenant user's login name, carrying the current password for verification.
 */
package com.synefen.identity.domains.services.commands;

import lombok.Data;

/**
 * 修改用户名
 */
@Data
public class ChangeUserNameCommand {
    private String tenantUserId;
    private String userName;
    private String password;
}
