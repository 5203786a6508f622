// 替代品：系统共享库 Infrastructures 中常量工具的最小替代，仅含本模块调用的成员。
package com.synefen.Infrastructures;

/**
 * 系统常量
 */
public class SystemConstant {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
