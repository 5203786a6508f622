// 替代品：系统共享库 Infrastructures 中租户异常的最小替代。
package com.synefen.Infrastructures.exceptions;

/**
 * 账号锁定异常
 */
public class AccountLockedException extends TenantExceptionAbstract {
    public AccountLockedException(String message) {
        super(message);
    }
}
