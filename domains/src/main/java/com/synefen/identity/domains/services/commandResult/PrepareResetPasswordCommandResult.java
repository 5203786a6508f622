/*
 * Immutable result of preparing a password reset, carrying a success flag, a response code, a jwt,
 * a mobile number and whether the user has a head photo. It is built by two constructors and two
 * matching create factories. The four-argument forms fix hasHeadPhoto to false, so only the
 * five-argument forms can report a head photo. Getters expose each field, and there are no
 * setters.
 */
package com.synefen.identity.domains.services.commandResult;

/**
 * 准备重置密码返回
 *
 */

public class PrepareResetPasswordCommandResult {
    /**
     * 是否有头像
     * 微信用户没有头像
     */
    private final boolean hasHeadPhoto;
    /**
     * 接口返回是否ok
     */
    private final boolean success;
    /**
     * 当前租户专户jwt
     */
    private final String jwt;
    /**
     * 接口返回code
     */
    private final String code;
    /**
     * 手机号
     */
    private final String mobile;

    /**
     * The argument order is jwt, success, code, mobile. hasHeadPhoto is set to false here because
     * a final field must be assigned in every constructor.
     */
    public PrepareResetPasswordCommandResult(String jwt, boolean success, String code, String mobile) {
        this.jwt = jwt;
        this.success = success;
        this.code = code;
        this.mobile = mobile;
        this.hasHeadPhoto = false;
    }

    /**
     * Five-argument form for callers that know whether the user has a head photo; the other fields
     * are set as in the four-argument form.
     */
    public PrepareResetPasswordCommandResult(String jwt,
                                             boolean success,
                                             String code,
                                             String mobile,
                                             boolean hasHeadPhoto) {
        this.jwt = jwt;
        this.success = success;
        this.code = code;
        this.mobile = mobile;
        this.hasHeadPhoto = hasHeadPhoto;
    }

    /**
     * 静态方法创建
     */
    public static PrepareResetPasswordCommandResult create(String jwt,
                                                           boolean success,
                                                           String code,
                                                           String mobile) {
        // Delegates to the four-argument constructor, so the result always reports hasHeadPhoto as
        // false.
        return new PrepareResetPasswordCommandResult(jwt, success, code, mobile);
    }

    /**
     * 静态方法
     */
    public static PrepareResetPasswordCommandResult create(String jwt,
                                                           boolean success,
                                                           String code,
                                                           String mobile,
                                                           boolean hasHeadPhoto) {
        return new PrepareResetPasswordCommandResult(jwt, success, code, mobile, hasHeadPhoto);
    }


    public String getJwt() {
        return jwt;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * The name adds the is prefix to the field name, which is the JavaBeans pattern for boolean
     * properties, so bean tools see a property called hasHeadPhoto.
     */
    public boolean isHasHeadPhoto() {
        return hasHeadPhoto;
    }

}
