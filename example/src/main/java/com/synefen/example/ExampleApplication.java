/*
 * Boots a Spring context and, once it is ready, runs one startup task that creates a user through
 * the identity service, then signs in as that user and prints fields of the sign-in result.
 */
package com.synefen.example;

import com.synefen.identity.domain.repositories.IdentityConfig;
import com.synefen.identity.domains.services.IdentityUserService;
import com.synefen.identity.domains.services.commands.SignInCommand;
import com.synefen.identity.domains.services.commands.SignUpCommand;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * 调用方应用示例：扫描 com.synefen 并导入 IdentityConfig，注册一个用户后登录
 */
@SpringBootApplication(scanBasePackages = "com.synefen")
@Import(IdentityConfig.class)
public class ExampleApplication {

    /**
     * Starting the context is what triggers the runner bean below, which ignores the passed
     * arguments.
     */
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Spring calls this runner after startup, injecting the identity service bean.
     */
    @Bean
    CommandLineRunner signUpAndSignIn(IdentityUserService identityUserService) {
        return args -> {
            SignUpCommand signUp = new SignUpCommand();
            signUp.setTenantUserId("tenant-user-1");
            signUp.setName("张三");
            signUp.setTelephone("13800000000");
            signUp.setIdNum("110101199001011234");
            identityUserService.signUp(signUp);

            SignInCommand signIn = new SignInCommand();
            // The user name is the telephone given at sign-up, so sign-up must run first.
            signIn.setUserName("13800000000");
            signIn.setPassword("123456");
            signIn.setIpAddress("127.0.0.1");
            SignInCommand.SignInCommandResult result = identityUserService.signIn(signIn);
            // Reached only if neither call threw, since an exception from the runner fails
            // application startup.
            System.out.printf("登录成功: identityUserId=%s, tenantUserId=%s, name=%s, idNum=%s, updatePasswordType=%s%n",
                    result.getIdentityUserId(), result.getTenantUserId(), result.getName(), result.getIdNum(), result.getUpdatePasswordType());
        };
    }
}
