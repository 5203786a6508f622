/*
 * Spring Data repository for third-party subjects that implements
 * ToCOAuthSubjectPrincipalRepository with JPQL filters on auth type, unionId and openId.
 */
package com.synefen.identity.domain.repositories.impls;

import com.synefen.identity.domains.entities.ToCOAuthSubjectPrincipalEntity;
import com.synefen.identity.domains.enums.COAuthType;
import com.synefen.identity.domains.repositories.ToCOAuthSubjectPrincipalRepository;

import java.util.Collection;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ToCOAuthSubjectPrincipalJpaRepository extends ToCOAuthSubjectPrincipalRepository, JpaRepository<ToCOAuthSubjectPrincipalEntity, String> {
    /**
     * All three values must match, and the third argument is compared with openId; no matching row
     * yields null.
     */
    @Query("select s from ToCOAuthSubjectPrincipalEntity s where s.coAuthType=?1 and s.unionId=?2 and s.openId=?3")
    ToCOAuthSubjectPrincipalEntity getByUnionIdAndOpenId(COAuthType coAuthType, String unionId, String subjectId);

    /**
     * Returns every subject of that type sharing the unionId, whatever its openId; the result may
     * be empty.
     */
    @Query("select s from ToCOAuthSubjectPrincipalEntity s where s.coAuthType=?1 and s.unionId=?2")
    Collection<ToCOAuthSubjectPrincipalEntity> findSubjectsByUnionId(COAuthType coAuthType, String unionId);
}
