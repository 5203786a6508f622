/*
 * Persisted record of a third-party subject identified by openId and unionId for a given
 * COAuthType. It is linked to an identity user and a tenant user only through plain id columns,
 * with no JPA relation. create fills the subject fields and, when an identity user is given,
 * copies that user's tenant user id and id through assign. assign can later link a subject that
 * was created without a user. It is its own aggregate, separate from IdentityUserEntity's
 * principal set.
 */
package com.synefen.identity.domains.entities;

import com.synefen.Infrastructures.entities.IAggregate;
import com.synefen.identity.domains.enums.COAuthType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * C端三方授权用户（微信公众号）
 */
@Entity
@Table(name = "identity_toc_subject")
public class ToCOAuthSubjectPrincipalEntity implements IAggregate {

    @Id
    @Column(name = "id", length = 50)
    private String id;

    /**
     * Stored as the ordinal, so reordering the COAuthType constants changes how stored rows are
     * read.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "coauth_type", nullable = false)
    private COAuthType coAuthType;

    /**
     * Required, while unionId may be null, so a subject can exist with only an openId.
     */
    @Column(name = "open_id", nullable = false, length = 200)
    private String openId;

    @Column(name = "union_id", length = 200)
    private String unionId;

    @Column(name = "nicky", length = 50)
    private String nicky;

    @Column(name = "sys_code", length = 50)
    private String sysCode;

    /**
     * A plain string id rather than a mapped relation, so deleting the identity user does not
     * cascade here.
     */
    @Column(name = "identity_user_id", length = 50)
    private String identityUserId;

    @Column(name = "tenant_user_id", length = 50)
    private String tenantUserId;

    /**
     * 构造
     */
    protected ToCOAuthSubjectPrincipalEntity() {
    }

    /**
     * 创建三方授权用户
     *
     * @param identityUser 已绑定该 unionId 的认证用户（nullable）
     */
    public static ToCOAuthSubjectPrincipalEntity create(COAuthType coAuthType,
                                                        String id,
                                                        String openId,
                                                        String unionId,
                                                        String nicky,
                                                        String sysCode,
                                                        IdentityUserEntity identityUser) {
        ToCOAuthSubjectPrincipalEntity principal = new ToCOAuthSubjectPrincipalEntity();
        principal.id = id;
        principal.coAuthType = coAuthType;
        principal.openId = openId;
        principal.unionId = unionId;
        principal.nicky = nicky;
        principal.sysCode = sysCode;
        // A null identityUser leaves both link columns null until assign is called.
        if (identityUser != null) {
            principal.assign(identityUser.getTenantUserId(), identityUser.getId());
        }
        return principal;
    }

    /**
     * 关联租户用户与认证用户
     */
    public void assign(String tenantUserId, String identityUserId) {
        // Overwrites any earlier link and sets both ids together, so they stay in step.
        this.tenantUserId = tenantUserId;
        this.identityUserId = identityUserId;
    }

    public String getId() {
        return id;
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

    public String getIdentityUserId() {
        return identityUserId;
    }

    public String getTenantUserId() {
        return tenantUserId;
    }
}
