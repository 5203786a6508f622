/*
 * Template for password-recovery executors. execute rejects principals whose status is not
 * ACTIVATE and then delegates to the subclass's doExecute. Both shown subclasses call createJwt to
 * build a signed token that carries the recovery details as JSON.
 */
package com.synefen.identity.domains.components;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.synefen.Infrastructures.exceptions.BadTenantException;
import com.synefen.identity.domains.components.commands.ForgetPasswordActionExecuteCommand;
import com.synefen.identity.domains.enums.PrincipalStatus;
import com.synefen.identity.domains.services.commandResult.PrepareResetPasswordCommandResult;
import com.synefen.identity.domains.utils.JwtUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码执行器
 */
public abstract class ForgetPasswordExecutorImpl {

    public PrepareResetPasswordCommandResult execute(ForgetPasswordActionExecuteCommand command) {
        // Checked before doExecute, so no SMS is sent and no face comparison is made for an
        // account that is not activated.
        if (command.getStatus() != PrincipalStatus.ACTIVATE) {
            throw new BadTenantException("账号未激活或已被锁定");
        }
        return this.doExecute(command);
    }

    protected abstract PrepareResetPasswordCommandResult doExecute(ForgetPasswordActionExecuteCommand command);

    /**
     * 生成重置密码的 jwt
     *
     * @param getPasswordType 找回方式，ForgetPasswordAction 的值：0 人脸识别，1 手机短信
     * @param code            短信验证码
     */
    protected String createJwt(String loginName, String getPasswordType, String code) {
        // The map is serialised to JSON and becomes the token subject; an SMS recovery yields
        // time, GetPasswordType "1", loginName and the six-digit code, while face recovery puts
        // null under code.
        Map<String, Object> map = new HashMap<>();
        map.put("time", DateUtil.now());
        map.put("GetPasswordType", getPasswordType);
        map.put("loginName", loginName);
        map.put("code", code);
        return JwtUtil.createJwt(JSON.toJSONString(map));
    }
}
