// 替代品：系统共享库 Infrastructures 中租户异常的最小替代。
package com.synefen.Infrastructures.exceptions;

/**
 * 业务异常
 */
public class BadTenantException extends TenantExceptionAbstract {
    public BadTenantException(String message) {
        super(message);
    }

    public BadTenantException(String message, Throwable cause) {
        super(message, cause);
    }
}
