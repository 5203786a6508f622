/*
 * Spring Data interface that fulfils IdentityDbReader with a JPQL constructor query over user-name
 * principals; Spring generates the implementation.
 */
package com.synefen.identity.domain.repositories.impls;

import com.synefen.identity.domains.entities.UserNamePasswordPrincipalEntity;
import com.synefen.identity.domains.readers.IdentityDbReader;
import com.synefen.identity.domains.readers.dtos.UserReaderDto;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

/**
 * 身份用户读取查询
 */
@org.springframework.stereotype.Repository
public interface IdentityDbJpaReader extends IdentityDbReader, Repository<UserNamePasswordPrincipalEntity, String> {
    /**
     * Joins the principal to its owning user and builds the DTO directly. No match yields null,
     * and several principals with the same user name make the single-result call fail.
     */
    @Query("select new com.synefen.identity.domains.readers.dtos.UserReaderDto(p.status, u.telephone, u.name, u.headPhoto) " +
            "from UserNamePasswordPrincipalEntity p join p.identityUser u where p.userName=?1")
    UserReaderDto getByUserName(String userName);
}
