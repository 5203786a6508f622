// 替代品：系统共享库 Infrastructures 中租户配置的最小替代，站点地址取自设置 tenant.site。
package com.synefen.Infrastructures;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 租户配置
 */
@Component
public class TenantConfigProperty {
    private final String site;

    public TenantConfigProperty(@Value("${tenant.site:}") String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }
}
