// 替代品：系统共享库 Infrastructures 中租户异常的最小替代。
package com.synefen.Infrastructures.exceptions;

/**
 * 数据冲突异常
 */
public class ConflictTenantException extends TenantExceptionAbstract {
    public ConflictTenantException(String message) {
        super(message);
    }

    public ConflictTenantException(String message, Throwable cause) {
        super(message, cause);
    }
}
