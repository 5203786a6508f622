package com.synefen.identity.domains.enums;

/**
 * 忘记密码验证方式
 */
public enum ForgetPasswordAction {

    /**
     * 人脸识别
     */
    FaceIdentity(0,"人脸识别验证"),

    /**
     * 手机验证
     */
    SMS(1,"手机短信");

    private final String label;

    /**
     * The value is fixed per constant and does not follow declaration order.
     */
    private final int value;

    /**
     * @param value 值
     * @param label 标签
     */
    ForgetPasswordAction(int value, String label) {
        this.label = label;
        this.value = value;
    }
}
