// 替代品：系统共享库 Infrastructures 中仓库基接口的最小替代，仅含本模块调用的成员。
package com.synefen.Infrastructures;

/**
 * 实体仓库
 */
public interface EntityRepository<T, ID> {

    <S extends T> S save(S entity);
}
