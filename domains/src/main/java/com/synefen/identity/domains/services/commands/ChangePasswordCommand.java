/*
 * Mutable request for a password change naming the identity user and user name, with the old, new
 * and confirmation passwords; the nested result reports only success.
 */
package com.synefen.identity.domains.services.commands;

import lombok.Data;

/**
 * 修改密码
 */
@Data
public class ChangePasswordCommand {
    private String identityUserId;
    private String userName;
    private String password;
    private String newPassword;
    private String confirmedPassword;

    /**
     * 修改密码结果
     */
    public static class ChangePasswordCommandResult {
        private final boolean success;

        public ChangePasswordCommandResult(boolean success) {
            this.success = success;
        }

        /**
         * Only delegates to the public constructor; both build the same result.
         */
        public static ChangePasswordCommandResult create(boolean success) {
            return new ChangePasswordCommandResult(success);
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
