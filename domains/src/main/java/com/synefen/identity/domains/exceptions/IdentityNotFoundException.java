/*
 * Login failure error whose message matches IdentityNotMatchedException, so callers see no
 * difference.
 */
package com.synefen.identity.domains.exceptions;

import com.synefen.Infrastructures.exceptions.TenantExceptionAbstract;

/**
 * 身份验证失败异常
 */
public class IdentityNotFoundException extends TenantExceptionAbstract {
    public IdentityNotFoundException() {
        super("账号/密码不正确!");
    }
}
