package com.synefen.identity.domains.services.commands;

import lombok.Data;

/**
 * 微信解绑
 */
@Data
public class WechatUnBindCommand {
    /**
     * 租户用户id
     */
    private String id;
}
