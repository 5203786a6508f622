/*
 * Admin request to reset a login name's password, optionally to a given value.
 */
package com.synefen.identity.domains.services.commands;

import lombok.Data;

/**
 * 管理后台重置密码
 */
@Data
public class ResetPasswordCommandAdmin {
    private String loginName;
    /**
     * 新密码，为空时重置为默认密码
     */
    private String newPassword;
}
