/*
 * Spring Data JPA repository for UserNamePasswordPrincipalEntity with String ids, which also
 * serves as the domain UserNamePasswordPrincipalRepository.
 */
package com.synefen.identity.domain.repositories.impls;

import com.synefen.identity.domains.entities.UserNamePasswordPrincipalEntity;
import com.synefen.identity.domains.repositories.UserNamePasswordPrincipalRepository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface UserNamePasswordPrincipalJpaRepository extends UserNamePasswordPrincipalRepository, JpaRepository<UserNamePasswordPrincipalEntity, String> {
    /**
     * ?1 binds the userName argument; when no row matches, the single-entity return type yields
     * null.
     */
    @Query("select u from UserNamePasswordPrincipalEntity u where u.userName=?1")
    UserNamePasswordPrincipalEntity getByUserName(String userName);
}
