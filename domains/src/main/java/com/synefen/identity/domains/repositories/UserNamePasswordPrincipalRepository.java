/*
 * Repository for username-password principal entities with String keys, adding a lookup by user
 * name to whatever EntityRepository declares.
 */
package com.synefen.identity.domains.repositories;

import com.synefen.Infrastructures.EntityRepository;
import com.synefen.identity.domains.entities.UserNamePasswordPrincipalEntity;

public interface UserNamePasswordPrincipalRepository extends EntityRepository<UserNamePasswordPrincipalEntity, String> {
    /**
     * 通过用户名查询一个用户
     *
     * @param userName 用户名
     */
    UserNamePasswordPrincipalEntity getByUserName(String userName);
}
