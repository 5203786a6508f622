/*
 * Models a WeChat login binding for an identity user, holding the openId, an optional nickname and
 * a union id. Both create overloads end in the same builder. That builder sets an ACTIVATE status
 * and records an IdentityUser_WechatBindEvent carrying the user's tenant user id, openId and
 * nickname. As a result, every newly built binding emits a bind event.
 */
package com.synefen.identity.domains.entities;

import com.synefen.Infrastructures.entities.IAggregate;
import com.synefen.Infrastructures.utils.UUIDUtil;
import com.synefen.identity.domains.enums.PrincipalStatus;
import com.synefen.identity.domains.events.IdentityUser_WechatBindEvent;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 微信登录账号实体
 */
@Entity
@Table(name = "identity_wechat")
public class WechatPrincipalEntity extends PrincipalAbstract implements IAggregate {

    /**
     * The column is not null in the table, but no unique constraint is declared on it here.
     */
    @Column(name = "openId", nullable = false, length = 200)
    private String openId;

    @Column(name = "nicky", nullable = true, length = 50)
    private String nicky;

    @Column(name = "union_id")
    private String unionId;

    /**
     * 构造
     */
    protected WechatPrincipalEntity() {
    }

    /**
     * 开启微信绑定
     *
     * @param identityUser 认证用户
     * @param openId       OpenId
     * @param nicky        昵称
     * @return 微信登录账号实体
     */
    public static WechatPrincipalEntity create(IdentityUserEntity identityUser,
                                               final String openId,
                                               final String nicky,
                                               final String unionId) {
        // Generates the id with UUIDUtil.getShortUuid and otherwise behaves exactly like the
        // five-argument overload.
        return create(identityUser, UUIDUtil.getShortUuid(), openId, nicky, unionId);
    }

    /**
     * 创建微信登录账号实体
     *
     * @param identityUser 认证用户
     * @param openId       OpenId
     * @param nicky        昵称
     * @return 微信登录账号实体
     */
    public static WechatPrincipalEntity create(IdentityUserEntity identityUser,
                                               final String id,
                                               final String openId,
                                               final String nicky,
                                               final String unionId) {
        // identityUser must be non-null because its tenant user id is read for the event. The
        // event is recorded after the fields are set, so it carries the given openId and nickname.
        WechatPrincipalEntity principal = new WechatPrincipalEntity();
        principal.setId(id);
        principal.setIdentityUser(identityUser);
        principal.setOpenId(openId);
        principal.setNicky(nicky);
        principal.setUnionId(unionId);
        principal.setStatus(PrincipalStatus.ACTIVATE);
        principal.recordEvent(IdentityUser_WechatBindEvent.create(identityUser.getTenantUserId(), principal.getOpenId(), principal.getNicky()));
        return principal;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNicky() {
        return nicky;
    }

    public String getUnionId() {
        return unionId;
    }

    protected void setOpenId(final String openId) {
        this.openId = openId;
    }

    protected void setNicky(final String nicky) {
        this.nicky = nicky;
    }

    protected void setUnionId(final String unionId) {
        this.unionId = unionId;
    }
}
