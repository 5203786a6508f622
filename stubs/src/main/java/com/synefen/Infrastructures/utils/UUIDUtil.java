// 替代品：系统共享库 Infrastructures 中 UUID 工具的最小替代。
package com.synefen.Infrastructures.utils;

import java.util.UUID;

/**
 * UUID 工具
 */
public class UUIDUtil {

    /**
     * 不带横线的 UUID
     */
    public static String getShortUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
