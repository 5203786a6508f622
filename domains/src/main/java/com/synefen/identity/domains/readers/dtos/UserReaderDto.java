/*
 * Read-only projection returned by IdentityDbJpaReader: the principal's status plus the owner's
 * telephone, name and head photo, filled by the all-args constructor in that order.
 */
package com.synefen.identity.domains.readers.dtos;

import com.synefen.identity.domains.enums.PrincipalStatus;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 用户信息dto
 *
 */
@Getter
@AllArgsConstructor
public class UserReaderDto {
    private final PrincipalStatus status;
    private final String telephone;
    private final String name;
    private final String headPhoto;
}
