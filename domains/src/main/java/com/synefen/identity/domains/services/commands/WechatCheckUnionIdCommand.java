package com.synefen.identity.domains.services.commands;

import lombok.Data;

/**
 * 判断微信是否含 unionId
 */
@Data
public class WechatCheckUnionIdCommand {
    /**
     * 租户用户id
     */
    private String id;
}
