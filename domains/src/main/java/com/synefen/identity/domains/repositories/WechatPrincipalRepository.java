package com.synefen.identity.domains.repositories;

import com.synefen.Infrastructures.EntityRepository;
import com.synefen.identity.domains.entities.WechatPrincipalEntity;

/**
 * 微信repository 接口层
 *
 */
public interface WechatPrincipalRepository extends EntityRepository<WechatPrincipalEntity, String> {
}
