/*
 * Password encoding algorithms, persisted by ordinal, so constant order matters.
 */
package com.synefen.identity.domains.enums;

/**
 * 所有算法
 */
public enum AlgorithmType {
    SM2,
    Inherit
}
