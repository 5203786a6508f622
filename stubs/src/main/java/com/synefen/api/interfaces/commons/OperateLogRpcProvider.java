// 替代品：远程操作日志服务的替代，登录记录只写入本地日志。
package com.synefen.api.interfaces.commons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 操作日志服务
 */
@Component
public class OperateLogRpcProvider {
    private final static Logger log = LoggerFactory.getLogger(OperateLogRpcProvider.class);

    /**
     * 登录日志
     */
    public void loginLog(String tenantUserId, String userName, String name, String ip) {
        log.info("登录日志: tenantUserId={}, userName={}, name={}, ip={}", tenantUserId, userName, name, ip);
    }
}
