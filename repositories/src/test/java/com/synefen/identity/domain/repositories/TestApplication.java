package com.synefen.identity.domain.repositories;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * 测试用的调用方应用：与调用方一样扫描 com.synefen 并导入 IdentityConfig
 */
@SpringBootApplication(scanBasePackages = "com.synefen")
@Import(IdentityConfig.class)
public class TestApplication {
}
