// 替代品：系统共享库 Infrastructures 中 id 生成器的最小替代（单进程内唯一、递增）。
package com.synefen.Infrastructures;

import org.springframework.stereotype.Component;

/**
 * id 生成器
 */
@Component
public class IdWorker {
    private long lastId;

    /**
     * 毫秒时间左移 12 位，同一毫秒内递增
     */
    public synchronized long nextId() {
        this.lastId = Math.max(this.lastId + 1, System.currentTimeMillis() << 12);
        return this.lastId;
    }
}
