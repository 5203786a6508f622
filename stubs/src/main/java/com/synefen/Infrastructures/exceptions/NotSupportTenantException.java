// 替代品：系统共享库 Infrastructures 中租户异常的最小替代。
package com.synefen.Infrastructures.exceptions;

/**
 * 不支持的操作异常
 */
public class NotSupportTenantException extends TenantExceptionAbstract {
    public NotSupportTenantException(String message) {
        super(message);
    }
}
