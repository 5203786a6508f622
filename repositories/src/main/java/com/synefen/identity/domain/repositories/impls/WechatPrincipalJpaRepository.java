/*
 * Spring Data JPA repository for WechatPrincipalEntity with String ids; it declares nothing
 * itself, and Spring builds it from JpaRepository and the domain interface.
 */
package com.synefen.identity.domain.repositories.impls;

import com.synefen.identity.domains.entities.WechatPrincipalEntity;
import com.synefen.identity.domains.repositories.WechatPrincipalRepository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface WechatPrincipalJpaRepository extends WechatPrincipalRepository, JpaRepository<WechatPrincipalEntity, String> {
}
