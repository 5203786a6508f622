// 替代品：系统共享库 Infrastructures 中 JSON 组件的最小替代，交由 fastjson 序列化。
package com.synefen.Infrastructures.components;

import com.alibaba.fastjson.JSON;

import org.springframework.stereotype.Component;

/**
 * JSON 组件
 */
@Component
public class JsonProvider {

    public String getJson(Object value) {
        return JSON.toJSONString(value);
    }
}
