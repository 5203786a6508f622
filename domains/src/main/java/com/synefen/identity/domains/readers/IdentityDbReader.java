package com.synefen.identity.domains.readers;

import com.synefen.identity.domains.readers.dtos.UserReaderDto;

/**
 * 身份用户读取查询接口
 * 按需创建仅查询的实体
 * 定义dto，确保查询规范化。
 *
 */
public interface IdentityDbReader {
    /**
     * 通过用户名 读取用户信息
     */
    UserReaderDto getByUserName(String userName);
}
