/*
 * Declares the identity user domain operations: password and WeChat sign-in, sign-up, password
 * change and reset, WeChat bind and unbind, basic info updates, and tenant-user role and user-name
 * changes. Most operations are overloads of dispatch, so the command type passed in selects which
 * operation runs. Failed sign-ins are tracked per username-password principal through
 * loginFailAddCount, which returns an int, and loginFailClearCount. Password reset is spread over
 * several calls: a preparation step that returns a PrepareResetPasswordCommandResult, a code
 * check, and the reset itself.
 */
package com.synefen.identity.domains.services;

import com.synefen.identity.domains.entities.UserNamePasswordPrincipalEntity;
import com.synefen.identity.domains.services.commandResult.PrepareResetPasswordCommandResult;
import com.synefen.identity.domains.services.commandResult.WechatCgiBinSignInCommandResult;
import com.synefen.identity.domains.services.commands.ChangePasswordCommand;
import com.synefen.identity.domains.services.commands.ChangeUserNameCommand;
import com.synefen.identity.domains.services.commands.PrepareResetPasswordCommand;
import com.synefen.identity.domains.services.commands.ResetPasswordCommand;
import com.synefen.identity.domains.services.commands.ResetPasswordCommandAdmin;
import com.synefen.identity.domains.services.commands.SignInCommand;
import com.synefen.identity.domains.services.commands.SignUpCommand;
import com.synefen.identity.domains.services.commands.TocUserAssignIdentityCommand;
import com.synefen.identity.domains.services.commands.UpdateIdentityBasicCommand;
import com.synefen.identity.domains.services.commands.WechatBindCommand;
import com.synefen.identity.domains.services.commands.WechatCgiBinSignInCommand;
import com.synefen.identity.domains.services.commands.WechatCheckUnionIdCommand;
import com.synefen.identity.domains.services.commands.WechatSignInCommand;
import com.synefen.identity.domains.services.commands.WechatUnBindCommand;

/**
 * 注册服务接口
 *
 */
public interface IdentityUserService {

    /**
     * 登录
     */
    SignInCommand.SignInCommandResult signIn(SignInCommand command);

    /**
     * 密码错误几次 +1
     *
     * @param userNamePasswordPrincipal 登录参数中包含用户名、ip、手机类型、租户专户
     */
    int loginFailAddCount(final UserNamePasswordPrincipalEntity userNamePasswordPrincipal);

    /**
     * 密码错误几次 清零
     *
     * @param userNamePasswordPrincipal 登录参数中包含用户名、ip、手机类型、租户专户
     */
    void loginFailClearCount(final UserNamePasswordPrincipalEntity userNamePasswordPrincipal);

    /**
     * 修改密码
     */
    ChangePasswordCommand.ChangePasswordCommandResult changePassword(ChangePasswordCommand command);

    /**
     * 注册
     */
    void signUp(SignUpCommand command);

    /**
     * 给身份用户绑定微信
     */
    void dispatch(WechatBindCommand command);

    /**
     * 微信无密码登录
     */
    SignInCommand.SignInCommandResult dispatch(WechatSignInCommand command);

    /**
     * 完善身份基本信息
     */
    void dispatch(UpdateIdentityBasicCommand command);

    /**
     * 微信解绑三方 APP
     */
    void dispatch(WechatUnBindCommand command);

    /**
     * app判断登录是不是未绑专户
     */
    boolean dispatch(WechatCheckUnionIdCommand command);

    /**
     * 准备重制密码
     */
    PrepareResetPasswordCommandResult dispatch(PrepareResetPasswordCommand command);

    /**
     * 重置密码
     */
    void dispatch(ResetPasswordCommand command);

    /**
     * 准备重制密码
     */
    PrepareResetPasswordCommandResult getUserMobile(PrepareResetPasswordCommand command);

    /**
     * 管理后台---> 修改密码
     */
    void dispatch(ResetPasswordCommandAdmin command);

    /**
     * Takes the same ResetPasswordCommand as dispatch(ResetPasswordCommand) but returns nothing. A
     * failed check can therefore only be reported by an exception or by a side effect of the
     * implementation.
     */
    void resetPasswordCheckCode(ResetPasswordCommand command);

    /**
     * 登录微信公众号登录
     */
    WechatCgiBinSignInCommandResult dispatch(WechatCgiBinSignInCommand command);

    /**
     * 租户用户给身份用户添加身份角色
     */
    void dispatch(TocUserAssignIdentityCommand command);

    /**
     * 租户用户修改身份用户名
     */
    void dispatch(ChangeUserNameCommand command);
}
