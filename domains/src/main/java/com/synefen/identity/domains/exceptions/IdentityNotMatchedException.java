/*
 * Thrown by changePassword on a wrong old password; it shares its message with
 * IdentityNotFoundException.
 */
package com.synefen.identity.domains.exceptions;

import com.synefen.Infrastructures.exceptions.TenantExceptionAbstract;

/**
 * 身份验证密码错误异常
 */
public class IdentityNotMatchedException extends TenantExceptionAbstract {

    public IdentityNotMatchedException() {
        super("账号/密码不正确!");
    }
}
