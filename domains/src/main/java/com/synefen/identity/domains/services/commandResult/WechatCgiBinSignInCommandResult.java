/*
 * Immutable result of a WeChat official-account sign-in. It holds the openId, unionId, identity
 * user id, current tenant user id and nickname, and exposes them through getters only.
 */
package com.synefen.identity.domains.services.commandResult;

/**
 * result

 *
 */
public class WechatCgiBinSignInCommandResult {

    /**
     * 身份用户id
     */
    private final String identityUserId;
    /**
     * 当前登录租户专户
     */
    private final String tenantUserId;


    /**
     * 公众号 openId
     */
    private final String openId;

    /**
     * 公众号 union
     */
    private final String unionId;
    /**
     * 昵称
     */
    private final String nicky;

    /**
     * The argument order is openId, unionId, identityUserId, tenantUserId, nicky, while the fields
     * declare the user ids first. All five are String, so a swapped argument still compiles.
     */
    public WechatCgiBinSignInCommandResult(String openId, String unionId, String identityUserId, String tenantUserId, String nicky) {
        this.identityUserId = identityUserId;
        this.tenantUserId = tenantUserId;
        this.openId = openId;
        this.unionId = unionId;
        this.nicky = nicky;
    }

    /**
     * Static factory with the same argument order as the constructor, which it calls directly.
     */
    public static WechatCgiBinSignInCommandResult create(String openId, String unionId, String identityUserId, String tenantUserId, String nicky) {
        return new WechatCgiBinSignInCommandResult(openId, unionId, identityUserId, tenantUserId, nicky);
    }

    public String getIdentityUserId() {
        return identityUserId;
    }

    public String getTenantUserId() {
        return tenantUserId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getNicky() {
        return nicky;
    }
}
