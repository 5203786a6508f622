/*
 * Wraps a JSON string as the subject of an HS256-signed token and recovers it after the signature
 * is verified. The key is created per process, so tokens verify only in the process that made
 * them.
 */
package com.synefen.identity.domains.utils;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.security.Key;

/**
 * jwt 工具：签名令牌携带一段 JSON
 */
public class JwtUtil {

    /**
     * 进程内随机密钥，令牌只在本次运行内有效（重置密码令牌 3 分钟即超时）
     */
    private static final Key KEY = Keys.secretKeyFor(SignatureAlgorithm.HS256);

    public static String createJwt(String json) {
        // The JSON string becomes the subject claim, and nothing else is added to the token.
        return Jwts.builder().setSubject(json).signWith(KEY).compact();
    }

    /**
     * @return 令牌携带的 JSON，无法解析或验签失败时为 null
     */
    public static String parseJwt(String jwt) {
        // Any parse or signature failure, including a null or empty token, yields null rather than
        // an exception.
        try {
            return Jwts.parserBuilder().setSigningKey(KEY).build().parseClaimsJws(jwt).getBody().getSubject();
        } catch (JwtException | IllegalArgumentException ex) {
            return null;
        }
    }
}
