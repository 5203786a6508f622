// 替代品：系统共享库 Infrastructures 中聚合根标记接口的最小替代。
package com.synefen.Infrastructures.entities;

/**
 * 聚合根
 */
public interface IAggregate {
}
