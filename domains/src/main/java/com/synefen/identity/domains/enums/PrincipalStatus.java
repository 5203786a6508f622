package com.synefen.identity.domains.enums;

/**
 * 登录账号状态
 */
public enum PrincipalStatus {
    /**
     * 激活
     */
    ACTIVATE,

    /**
     * 禁用(未激活)
     */
    INACTIVATE,

    /**
     * 锁定
     */
    LOCKED
}
