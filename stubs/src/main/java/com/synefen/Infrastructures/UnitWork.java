// 替代品：系统共享库 Infrastructures 中工作单元接口的最小替代，仅含本模块调用的成员。
package com.synefen.Infrastructures;

import com.synefen.Infrastructures.entities.IAggregate;

import java.util.Collection;

/**
 * 工作单元
 */
public interface UnitWork {

    String beginTransaction();

    void commit(String tid);

    void rollback(String tid);

    void detachAll();

    void detach(IAggregate aggregate);

    <T extends IAggregate> void detachAll(Collection<T> aggregates);

    /**
     * 在事务中执行，成功提交，失败回滚
     */
    void executeTran(Runnable runnable);
}
