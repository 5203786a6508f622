/*
 * Face-recognition path of password recovery. After the base class's status check, it asks the
 * face comparison provider to compare the stored ID photo with the submitted image, and on a match
 * it issues a reset token of type "0".
 */
package com.synefen.identity.domains.components;

import com.synefen.Infrastructures.exceptions.BadTenantException;
import com.synefen.api.interfaces.commons.FaceCompareRpcProvider;
import com.synefen.identity.domains.components.commands.ForgetPasswordActionExecuteCommand;
import com.synefen.identity.domains.services.commandResult.PrepareResetPasswordCommandResult;

import org.springframework.stereotype.Component;

/**
 * 人脸识别找回密码
 */
@Component
public class FaceIdentityForgetPasswordExecutorImpl extends ForgetPasswordExecutorImpl {

    private final FaceCompareRpcProvider faceCompareRpcProvider;

    public FaceIdentityForgetPasswordExecutorImpl(FaceCompareRpcProvider faceCompareRpcProvider) {
        this.faceCompareRpcProvider = faceCompareRpcProvider;
    }

    @Override
    protected PrepareResetPasswordCommandResult doExecute(ForgetPasswordActionExecuteCommand command) {
        // A false result aborts with BadTenantException, so no token is issued for a failed
        // comparison.
        if (!this.faceCompareRpcProvider.compare(command.getFaceImage(), command.getData())) {
            throw new BadTenantException("人脸识别未通过");
        }

        // The code is null because this path has no SMS code; success is fixed to true because
        // reaching this line means the comparison passed.
        return PrepareResetPasswordCommandResult.create(this.createJwt(command.getLoginName(), "0", null),
                true, null, command.getTelephone());
    }
}
