package com.synefen.identity.domains.enums;

/**
 * 合作伙伴类型
 */
public enum COAuthType {
    /**
     * 微信
     */
    WechatCgi
}
