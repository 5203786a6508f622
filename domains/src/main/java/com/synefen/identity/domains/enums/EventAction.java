package com.synefen.identity.domains.enums;

/**
 * 身份认证事件操作
 */
public enum EventAction {

    /**
     * 注册
     */
    SIGN_UP,

    /**
     * 登录
     */
    SIGN_IN,

    /**
     * 登出
     */
    SIGN_OUT,

    /**
     * 忘记密码
     */
    FORGET_PASSWORD,

    /**
     * 登录密码错误
     */
    WRONG_PASSWORD,

    /**
     * 添加登录凭证
     */
    ADD_PRINCIPAL,

    /**
     * 删除登录凭证
     */
    DEL_PRINCIPAL,

    /**
     * 修改密码
     */
    CHANGED_PWD,

    /**
     * 绑定微信
     */
    BIND_WECHAT,

    /**
     * 解绑微信
     */
    UNBIND_WECHAT
}
