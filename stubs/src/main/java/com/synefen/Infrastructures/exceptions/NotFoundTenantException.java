// 替代品：系统共享库 Infrastructures 中租户异常的最小替代。
package com.synefen.Infrastructures.exceptions;

/**
 * 数据不存在异常
 */
public class NotFoundTenantException extends TenantExceptionAbstract {
    public NotFoundTenantException() {
        super("数据不存在!");
    }

    public NotFoundTenantException(String message) {
        super(message);
    }
}
