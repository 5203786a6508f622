package com.synefen.identity.domains.configs;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 身份模块设置（identity.*）
 */
@Data
@Component
@ConfigurationProperties(prefix = "identity")
public class EnvConfig {
    /**
     * 是否以手机号作为登录名，否则以身份证号
     */
    private boolean requiredPhoneAsLoginName;

    /**
     * 默认密码前缀
     */
    private String passPrefix;
}
