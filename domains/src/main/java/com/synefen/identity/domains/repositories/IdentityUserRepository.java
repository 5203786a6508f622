package com.synefen.identity.domains.repositories;

import com.synefen.Infrastructures.EntityRepository;
import com.synefen.identity.domains.entities.IdentityUserEntity;
import com.synefen.identity.domains.entities.UserNamePasswordPrincipalEntity;
import com.synefen.identity.domains.entities.WechatPrincipalEntity;
import com.synefen.identity.domains.repositories.dtos.IdentityUserNamePasswordDTO;

import java.util.Collection;

/**
 * 接口类
 *
 */
public interface IdentityUserRepository extends EntityRepository<IdentityUserEntity, String> {
    /**
     * 获取IdentityUserId 得到普通用户身份、手机信息
     * 注册、修改密码使用
     */
    IdentityUserNamePasswordDTO findOne(String userName);

    /**
     * 通过用户名获取 普通或微信用户
     */
    IdentityUserEntity getByUserName(String identityUserId, String userName);

    /**
     * 通过用户名获取 普通用户
     * 忘记密码使用
     */
    UserNamePasswordPrincipalEntity getUserNamePasswordPrincipalByUserName(String userName);

    /**
     * 通过openId 获取 身份用户
     *
     * @param openId 微信openId
     */
    WechatPrincipalEntity findByOpenId(String openId);

    /**
     * 通过用户名获取 普通用户
     * 注册使用
     */
    IdentityUserEntity getDirectlyByUserName(String userName);

    /**
     * 通过unionId 查询三方用户
     */
    IdentityUserEntity findIdentityUserByUnionId(String unionId);

    /**
     * 通过专户用户id 获取身份用户
     */
    Collection<IdentityUserEntity> findByTenantUserId(String tenantId);

    /**
     * 通过租户用户id 得到用户名密码身份用户
     */
    IdentityUserEntity getByTenantUserId(String tenantUserId);
}
