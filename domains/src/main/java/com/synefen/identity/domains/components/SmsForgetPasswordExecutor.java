/*
 * SMS path of password recovery. It generates a six-digit code, texts it with the user's name to
 * the command's telephone, and returns a reset token of type "1" that embeds the code.
 */
package com.synefen.identity.domains.components;

import cn.hutool.core.util.RandomUtil;

import com.synefen.api.interfaces.commons.SmsRpcProvider;
import com.synefen.identity.domains.components.commands.ForgetPasswordActionExecuteCommand;
import com.synefen.identity.domains.services.commandResult.PrepareResetPasswordCommandResult;

import org.springframework.stereotype.Component;

/**
 * 手机短信找回密码
 */
@Component
public class SmsForgetPasswordExecutor extends ForgetPasswordExecutorImpl {

    private final SmsRpcProvider smsRpcProvider;

    public SmsForgetPasswordExecutor(SmsRpcProvider smsRpcProvider) {
        this.smsRpcProvider = smsRpcProvider;
    }

    @Override
    protected PrepareResetPasswordCommandResult doExecute(ForgetPasswordActionExecuteCommand command) {
        // randomNumbers(6) yields six decimal digits as a string, e.g. "042917", so leading zeros
        // are kept.
        String code = RandomUtil.randomNumbers(6);
        boolean success = this.smsRpcProvider.send(command.getTelephone(),
                String.format("%s您好，您正在找回密码，验证码：%s，3分钟内有效。", command.getName(), code));

        // The send result becomes the success flag, so a failed send still returns a token but
        // reports false.
        return PrepareResetPasswordCommandResult.create(this.createJwt(command.getLoginName(), "1", code),
                success, null, command.getTelephone());
    }
}
