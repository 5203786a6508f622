/*
 * Encrypts passwords with an SM2 key pair built from configuration. A candidate is checked by
 * decrypting the stored value with the private key and comparing the plaintext. encode accepts
 * only AlgorithmType.SM2, and isMatched does not consult the algorithm at all.
 */
package com.synefen.identity.domains.components;

import cn.hutool.crypto.CryptoException;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

import com.synefen.Infrastructures.exceptions.NotSupportTenantException;
import com.synefen.identity.domains.enums.AlgorithmType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 密码加密机
 * SM2 密钥对取自设置 identity.sm2.private-key、identity.sm2.public-key，重启后已存密码仍可校验
 */
@Component
public class PasswordEncoder {

    private final SM2 sm2;

    public PasswordEncoder(@Value("${identity.sm2.private-key}") String privateKey,
                           @Value("${identity.sm2.public-key}") String publicKey) {
        this.sm2 = SmUtil.sm2(privateKey, publicKey);
    }

    /**
     * 加密密码
     */
    public String encode(AlgorithmType algorithmType, String password) {
        // Any other algorithm type is rejected here, not encrypted with SM2 anyway.
        if (algorithmType != AlgorithmType.SM2) {
            throw new NotSupportTenantException("不支持该密码加密算法");
        }
        return this.sm2.encryptBase64(password, KeyType.PublicKey);
    }

    /**
     * 校验密码
     *
     * @param encodedPassword 已加密密码
     * @param password        明文密码
     */
    public boolean isMatched(String encodedPassword, String password) {
        try {
            // Decrypts with the private key and compares by equals, so a null candidate never
            // matches; a CryptoException during decryption is reported as a mismatch and does not
            // propagate.
            return this.sm2.decryptStr(encodedPassword, KeyType.PrivateKey).equals(password);
        } catch (CryptoException ex) {
            return false;
        }
    }
}
