/*
 * Decides whether a failure comes from a unique-key violation by walking the exception's cause
 * chain, so callers can handle a duplicate insert apart from other errors.
 */
package com.synefen.identity.domains;

import com.synefen.Infrastructures.exceptions.ConflictTenantException;

import java.sql.SQLException;

/**
 * 身份数据约束
 */
public class IdentityConstraint {

    /**
     * 是否唯一键冲突：异常本身或其原因之一为唯一键冲突
     * （含工作单元已转换的 ConflictTenantException）
     */
    public static boolean isUniqueConstraintIssue(Exception ex) {
        // Starts at the exception itself and follows getCause() until null, so a violation wrapped
        // at any depth is found; a chain with no match returns false.
        for (Throwable cause = ex; cause != null; cause = cause.getCause()) {
            if (cause instanceof ConflictTenantException) {
                return true;
            }
            // 23505: 标准唯一键冲突（H2、PostgreSQL）；1062: MySQL 重复键
            if (cause instanceof SQLException
                    && ("23505".equals(((SQLException) cause).getSQLState()) || ((SQLException) cause).getErrorCode() == 1062)) {
                return true;
            }
        }
        return false;
    }
}
