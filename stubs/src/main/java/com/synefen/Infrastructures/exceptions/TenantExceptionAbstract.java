// 替代品：系统共享库 Infrastructures 中租户异常基类的最小替代。
package com.synefen.Infrastructures.exceptions;

/**
 * 租户异常
 */
public abstract class TenantExceptionAbstract extends RuntimeException {

    protected TenantExceptionAbstract(String message) {
        super(message);
    }

    protected TenantExceptionAbstract(String message, Throwable cause) {
        super(message, cause);
    }
}
