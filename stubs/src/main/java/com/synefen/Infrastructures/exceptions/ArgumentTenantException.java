// 替代品：系统共享库 Infrastructures 中租户异常的最小替代。
package com.synefen.Infrastructures.exceptions;

/**
 * 参数异常
 */
public class ArgumentTenantException extends TenantExceptionAbstract {
    public ArgumentTenantException(String message) {
        super(message);
    }
}
