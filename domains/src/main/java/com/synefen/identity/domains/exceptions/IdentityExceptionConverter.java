/*
 * Maps an exception to a tenant exception. A unique-constraint violation, as judged by
 * IdentityConstraint, becomes a ConflictTenantException and anything else a BadTenantException,
 * each keeping the original message and cause.
 */
package com.synefen.identity.domains.exceptions;

import com.synefen.Infrastructures.exceptions.BadTenantException;
import com.synefen.Infrastructures.exceptions.ConflictTenantException;
import com.synefen.Infrastructures.exceptions.TenantExceptionAbstract;
import com.synefen.identity.domains.IdentityConstraint;

/**
 * 身份错误转换
 */
public class IdentityExceptionConverter {

    /**
     * 异常转换
     *
     * @param ex 异常
     * @return 租户异常
     */
    public static TenantExceptionAbstract cast(Exception ex) {
        if (IdentityConstraint.isUniqueConstraintIssue(ex)) {
            return new ConflictTenantException(ex.getMessage(), ex);
        }
        return new BadTenantException(ex.getMessage(), ex);
    }
}
