// 替代品：短信网关的替代，不发送短信，只把手机号和短信内容写入本地日志。
package com.synefen.api.interfaces.commons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 短信服务
 */
@Component
public class SmsRpcProvider {
    private final static Logger log = LoggerFactory.getLogger(SmsRpcProvider.class);

    /**
     * 发送短信
     *
     * @return 是否发送成功
     */
    public boolean send(String telephone, String message) {
        log.info("短信: telephone={}, message={}", telephone, message);
        return true;
    }
}
