package com.synefen.identity.domains.repositories;

import com.synefen.Infrastructures.EntityRepository;
import com.synefen.identity.domains.entities.ToCOAuthSubjectPrincipalEntity;
import com.synefen.identity.domains.enums.COAuthType;

import java.util.Collection;

/**
 * TOC 微信三方授权仓库
 */
public interface ToCOAuthSubjectPrincipalRepository extends EntityRepository<ToCOAuthSubjectPrincipalEntity, String> {

    /**
     * 通过三方标识和unionId 查询三方用户实体
     *
     * @param coAuthType 三方类型
     * @param unionId    unionId
     * @param subjectId  三方用户id
     */
    ToCOAuthSubjectPrincipalEntity getByUnionIdAndOpenId(COAuthType coAuthType, String unionId, String subjectId);

    /**
     * 通过unionId 得到三方用户的信息
     *
     * @param coAuthType 三方类型
     * @param unionId    三方unionId
     */
    Collection<ToCOAuthSubjectPrincipalEntity> findSubjectsByUnionId(COAuthType coAuthType, String unionId);
}
