/*
 * Immutable input to the recovery executors, built through the static create factory in field
 * order: status gates execute, loginName goes into the token, telephone and name into the SMS, and
 * faceImage and data into the face comparison.
 */
package com.synefen.identity.domains.components.commands;

import com.synefen.identity.domains.enums.PrincipalStatus;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 忘记密码执行命令
 */
@Getter
@AllArgsConstructor(staticName = "create")
public class ForgetPasswordActionExecuteCommand {
    private final PrincipalStatus status;
    private final String loginName;
    private final String telephone;
    private final String name;
    /**
     * 身份证头像
     */
    private final String faceImage;
    /**
     * 提交的数据，人脸识别时为人脸图片
     */
    private final String data;
}
