// 替代品：系统共享库 Infrastructures 中领域事件基类的最小替代。
package com.synefen.Infrastructures.events;

/**
 * 领域事件
 */
public abstract class DomainEventAbstract<T> {
    private final T data;

    protected DomainEventAbstract(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
