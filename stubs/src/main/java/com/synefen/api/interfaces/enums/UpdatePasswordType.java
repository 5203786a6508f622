// 替代品：系统接口库 api.interfaces 中密码提示类型的最小替代。
package com.synefen.api.interfaces.enums;

/**
 * 密码提示类型
 */
public enum UpdatePasswordType {
    /**
     * 从未修改过密码
     */
    NO_UPDATE,

    /**
     * 超过期限未修改密码
     */
    EXCEED_TIME,

    /**
     * 无需提示
     */
    NO_TIPS
}
