/*
 * Sign-in request and its result. The request carries credentials, the client IP and whether it
 * came from mobile. validPassword defaults to true, so a caller must turn it off explicitly to
 * skip the password check. SignInCommandResult is immutable and returns the identity and tenant
 * user ids, name and ID number, echoes fromMobile, and carries the password hint type.
 */
package com.synefen.identity.domains.services.commands;

import com.synefen.api.interfaces.enums.UpdatePasswordType;

import lombok.Data;

/**
 * 登录
 */
@Data
public class SignInCommand {
    private String userName;
    private String password;
    /**
     * The caller's address, passed through with the request and not validated here.
     */
    private String ipAddress;
    private boolean fromMobile;
    /**
     * 是否校验密码
     */
    private boolean validPassword = true;

    /**
     * 登录结果
     */
    public static class SignInCommandResult {
        private final String identityUserId;
        private final String tenantUserId;
        private final String name;
        private final String idNum;
        /**
         * Copied from the request so the receiver knows which channel signed in.
         */
        private final boolean fromMobile;
        /**
         * 密码提示类型，未校验密码时为空
         */
        private final UpdatePasswordType updatePasswordType;

        public SignInCommandResult(String identityUserId, String tenantUserId, String name, String idNum,
                                   boolean fromMobile, UpdatePasswordType updatePasswordType) {
            this.identityUserId = identityUserId;
            this.tenantUserId = tenantUserId;
            this.name = name;
            this.idNum = idNum;
            this.fromMobile = fromMobile;
            this.updatePasswordType = updatePasswordType;
        }

        /**
         * Equivalent to the constructor, with the arguments in the same order.
         */
        public static SignInCommandResult create(String identityUserId, String tenantUserId, String name, String idNum,
                                                 boolean fromMobile, UpdatePasswordType updatePasswordType) {
            return new SignInCommandResult(identityUserId, tenantUserId, name, idNum, fromMobile, updatePasswordType);
        }

        public String getIdentityUserId() {
            return identityUserId;
        }

        public String getTenantUserId() {
            return tenantUserId;
        }

        public String getName() {
            return name;
        }

        public String getIdNum() {
            return idNum;
        }

        public boolean isFromMobile() {
            return fromMobile;
        }

        public UpdatePasswordType getUpdatePasswordType() {
            return updatePasswordType;
        }
    }
}
