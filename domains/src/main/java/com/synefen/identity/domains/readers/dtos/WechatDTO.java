/*
 * Carries a WeChat user's openId and unionId with their linked user ids.
 */
package com.synefen.identity.domains.readers.dtos;

import lombok.Data;

/**
 * 微信用户信息dto
 *
 */
@Data
public class WechatDTO {
    private String openId;
    private String unionId;
    private String tenantUserId;
    private String identityUserId;
}
