/*
 * Immutable domain event raised when an identity user binds Wechat, carrying the tenant user id,
 * openId and nickname. The constructor is private, so the static create factory is the only way to
 * build one.
 */
package com.synefen.identity.domains.events;

import com.synefen.Infrastructures.events.DomainEventAbstract;

/**
 * 认证用户绑定微信事件
 */
public class IdentityUser_WechatBindEvent extends DomainEventAbstract<String> {

    private final String tenantUserId;
    private final String openId;
    private final String nicky;

    private IdentityUser_WechatBindEvent(String tenantUserId, String openId, String nicky) {
        // openId is passed to the base class as the event's value and is also kept in its own
        // field.
        super(openId);
        this.tenantUserId = tenantUserId;
        this.openId = openId;
        this.nicky = nicky;
    }

    public static IdentityUser_WechatBindEvent create(String tenantUserId, String openId, String nicky) {
        return new IdentityUser_WechatBindEvent(tenantUserId, openId, nicky);
    }

    public String getTenantUserId() {
        return tenantUserId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNicky() {
        return nicky;
    }
}
