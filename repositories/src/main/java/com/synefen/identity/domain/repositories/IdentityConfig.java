package com.synefen.identity.domain.repositories;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * 身份模块
 */
@Configuration
@EnableJpaRepositories(basePackages = "com.synefen.identity.domain.repositories.impls")
@EntityScan(basePackages = "com.synefen.identity.domains.entities")
public class IdentityConfig {
}
