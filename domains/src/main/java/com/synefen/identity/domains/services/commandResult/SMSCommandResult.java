/*
 * Immutable pair of a success flag and a response code from sending an SMS, built either through
 * the constructor or through the equivalent create factory.
 */
package com.synefen.identity.domains.services.commandResult;

/**
 * 重置密码发送短信
 *
 */
public class SMSCommandResult {

    /**
     * 接口返回是否ok
     */
    private final boolean success;

    /**
     * 接口返回code
     */
    private final String code;

    public SMSCommandResult(boolean success,
                            String code) {
        this.success = success;
        this.code = code;
    }

    /**
     * 静态方法创建
     * @param success 是否ok
     * @param code 消息
     */
    public static SMSCommandResult create(boolean success,
                                          String code) {
        // Gives the same result as calling the constructor with the same two arguments.
        return new SMSCommandResult(success, code);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }
}
