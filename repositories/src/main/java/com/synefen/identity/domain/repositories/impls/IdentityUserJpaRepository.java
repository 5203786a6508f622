/*
 * Spring Data repository for identity users that implements IdentityUserRepository with JPQL
 * lookups. The lookups start from a principal entity and navigate to its owning user, or return
 * the principal itself. Lookups by user name go through UserNamePasswordPrincipalEntity, and
 * lookups by openId or unionId go through WechatPrincipalEntity.
 */
package com.synefen.identity.domain.repositories.impls;

import com.synefen.identity.domains.entities.IdentityUserEntity;
import com.synefen.identity.domains.entities.UserNamePasswordPrincipalEntity;
import com.synefen.identity.domains.entities.WechatPrincipalEntity;
import com.synefen.identity.domains.repositories.IdentityUserRepository;
import com.synefen.identity.domains.repositories.dtos.IdentityUserNamePasswordDTO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface IdentityUserJpaRepository extends IdentityUserRepository, JpaRepository<IdentityUserEntity, String> {
    /**
     * 登录时通过用户名查询
     */
    @Query("select new com.synefen.identity.domains.repositories.dtos.IdentityUserNamePasswordDTO(u.id, u.tenantUserId, u.name, u.idNum, p.password) " +
            "from UserNamePasswordPrincipalEntity p join p.identityUser u where p.userName=?1")
    IdentityUserNamePasswordDTO findOne(String userName);

    /**
     * Matches only when the user name belongs to the given identity user; otherwise it returns
     * null, never another user's record.
     */
    @Query("select p.identityUser from UserNamePasswordPrincipalEntity p where p.identityUser.id=?1 and p.userName=?2")
    IdentityUserEntity getByUserName(String identityUserId, String userName);

    @Query("select p from UserNamePasswordPrincipalEntity p where p.userName=?1")
    UserNamePasswordPrincipalEntity getUserNamePasswordPrincipalByUserName(String userName);

    @Query("select w from WechatPrincipalEntity w where w.openId=?1")
    WechatPrincipalEntity findByOpenId(String openId);

    /**
     * Unlike getByUserName, this needs no identity user id and returns whichever user owns that
     * user name.
     */
    @Query("select p.identityUser from UserNamePasswordPrincipalEntity p where p.userName=?1")
    IdentityUserEntity getDirectlyByUserName(String userName);

    /**
     * Returns null when no Wechat principal has the unionId; several principals sharing it make
     * this single-result query fail.
     */
    @Query("select w.identityUser from WechatPrincipalEntity w where w.unionId=?1")
    IdentityUserEntity findIdentityUserByUnionId(String unionId);
}
