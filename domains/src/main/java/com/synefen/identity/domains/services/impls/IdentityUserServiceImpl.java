/*
 * Implements identity account operations for a tenant-based system: password and Wechat sign-in,
 * sign-up, password change and reset, Wechat bind and unbind, and linking third-party OAuth
 * subjects to identity users. Most operations follow the same path: load an entity through a
 * repository or the db reader, change it through the entity's own methods, and save it inside a
 * unit-of-work transaction. Password sign-in counts failed attempts on the username-password
 * principal and reports a lock at five. Password reset checks a JWT whose JSON payload carries a
 * time, login name, retrieval type and code, and the token must be no more than three minutes old
 * by compareDate. Forgotten-password preparation is handed to an SMS or face-identity executor
 * chosen from the requested action.
 */
package com.synefen.identity.domains.services.impls;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.synefen.Infrastructures.IdWorker;
import com.synefen.Infrastructures.SystemConstant;
import com.synefen.Infrastructures.TenantConfigProperty;
import com.synefen.Infrastructures.UnitWork;
import com.synefen.Infrastructures.components.JsonProvider;
import com.synefen.Infrastructures.exceptions.AccountLockedException;
import com.synefen.Infrastructures.exceptions.ArgumentTenantException;
import com.synefen.Infrastructures.exceptions.BadTenantException;
import com.synefen.Infrastructures.exceptions.ConflictTenantException;
import com.synefen.Infrastructures.exceptions.NotFoundTenantException;
import com.synefen.Infrastructures.exceptions.NotSupportTenantException;
import com.synefen.Infrastructures.exceptions.TenantExceptionAbstract;
import com.synefen.api.interfaces.commons.OperateLogRpcProvider;
import com.synefen.api.interfaces.enums.UpdatePasswordType;
import com.synefen.identity.domains.components.FaceIdentityForgetPasswordExecutorImpl;
import com.synefen.identity.domains.components.ForgetPasswordExecutorImpl;
import com.synefen.identity.domains.components.PasswordEncoder;
import com.synefen.identity.domains.components.SmsForgetPasswordExecutor;
import com.synefen.identity.domains.components.commands.ForgetPasswordActionExecuteCommand;
import com.synefen.identity.domains.configs.EnvConfig;
import com.synefen.identity.domains.entities.IdentityUserEntity;
import com.synefen.identity.domains.entities.PrincipalAbstract;
import com.synefen.identity.domains.entities.ToCOAuthSubjectPrincipalEntity;
import com.synefen.identity.domains.entities.UserNamePasswordPrincipalEntity;
import com.synefen.identity.domains.entities.WechatPrincipalEntity;
import com.synefen.identity.domains.enums.COAuthType;
import com.synefen.identity.domains.enums.ForgetPasswordAction;
import com.synefen.identity.domains.exceptions.IdentityExceptionConverter;
import com.synefen.identity.domains.exceptions.IdentityNotFoundException;
import com.synefen.identity.domains.readers.IdentityDbReader;
import com.synefen.identity.domains.readers.dtos.UserReaderDto;
import com.synefen.identity.domains.repositories.IdentityUserRepository;
import com.synefen.identity.domains.repositories.ToCOAuthSubjectPrincipalRepository;
import com.synefen.identity.domains.repositories.UserNamePasswordPrincipalRepository;
import com.synefen.identity.domains.repositories.WechatPrincipalRepository;
import com.synefen.identity.domains.repositories.dtos.IdentityUserNamePasswordDTO;
import com.synefen.identity.domains.services.IdentityUserService;
import com.synefen.identity.domains.services.commandResult.PrepareResetPasswordCommandResult;
import com.synefen.identity.domains.services.commandResult.WechatCgiBinSignInCommandResult;
import com.synefen.identity.domains.services.commands.ChangePasswordCommand;
import com.synefen.identity.domains.services.commands.ChangeUserNameCommand;
import com.synefen.identity.domains.services.commands.PrepareResetPasswordCommand;
import com.synefen.identity.domains.services.commands.ResetPasswordCommand;
import com.synefen.identity.domains.services.commands.ResetPasswordCommandAdmin;
import com.synefen.identity.domains.services.commands.SignInCommand;
import com.synefen.identity.domains.services.commands.SignUpCommand;
import com.synefen.identity.domains.services.commands.TocUserAssignIdentityCommand;
import com.synefen.identity.domains.services.commands.UpdateIdentityBasicCommand;
import com.synefen.identity.domains.services.commands.WechatBindCommand;
import com.synefen.identity.domains.services.commands.WechatCgiBinSignInCommand;
import com.synefen.identity.domains.services.commands.WechatCheckUnionIdCommand;
import com.synefen.identity.domains.services.commands.WechatSignInCommand;
import com.synefen.identity.domains.services.commands.WechatUnBindCommand;
import com.synefen.identity.domains.utils.JwtUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class IdentityUserServiceImpl implements IdentityUserService {

    private final static Logger log = LoggerFactory.getLogger(IdentityUserServiceImpl.class);
    private final IdentityUserRepository identityUserRepository;
    private final UserNamePasswordPrincipalRepository userNamePasswordPrincipalRepository;
    private final WechatPrincipalRepository wechatPrincipalRepository;
    private final PasswordEncoder passwordEncoder;
    /**
     * Used in two ways below: executeTran wraps a lambda in a transaction, while the
     * assign-identity command drives beginTransaction, commit and rollback by hand; signUp also
     * calls detachAll after a failure.
     */
    private final UnitWork unitWork;
    private final IdentityDbReader dbReader;
    private final SmsForgetPasswordExecutor smsForgetPasswordExecutor;
    /**
     * Held as its concrete type and returned by getByMessageType as the face-identity executor.
     */
    private final FaceIdentityForgetPasswordExecutorImpl faceIdentityForgetPasswordExecutor;
    private final TenantConfigProperty configProperty;
    private final JsonProvider jsonProvider;
    private final EnvConfig envConfig;
    private final OperateLogRpcProvider operateLogRpcProvider;
    /**
     * Stores third-party OAuth subjects of type WechatCgi, which can exist with no tenant user
     * until a bind or assign command links them.
     */
    private final ToCOAuthSubjectPrincipalRepository toCOAuthSubjectPrincipalRepository;
    /**
     * Produces the id of each newly created OAuth subject, which is stored as a string.
     */
    private final IdWorker idWorker;

    /**
     * Every collaborator is injected through this constructor and kept in a final field, so the
     * service holds no per-request data in fields of its own.
     */
    public IdentityUserServiceImpl(IdentityUserRepository identityUserRepository,
                                   UserNamePasswordPrincipalRepository userNamePasswordPrincipalRepository,
                                   WechatPrincipalRepository wechatPrincipalRepository,
                                   PasswordEncoder passwordEncoder,
                                   UnitWork unitWork, IdentityDbReader dbReader,
                                   SmsForgetPasswordExecutor smsForgetPasswordExecutor,
                                   FaceIdentityForgetPasswordExecutorImpl faceIdentityForgetPasswordExecutor,
                                   TenantConfigProperty configProperty,
                                   JsonProvider jsonProvider,
                                   EnvConfig envConfig,
                                   OperateLogRpcProvider operateLogRpcProvider,
                                   ToCOAuthSubjectPrincipalRepository toCOAuthSubjectPrincipalRepository, IdWorker idWorker) {
        this.identityUserRepository = identityUserRepository;
        this.userNamePasswordPrincipalRepository = userNamePasswordPrincipalRepository;
        this.wechatPrincipalRepository = wechatPrincipalRepository;
        this.passwordEncoder = passwordEncoder;
        this.unitWork = unitWork;
        this.dbReader = dbReader;
        this.smsForgetPasswordExecutor = smsForgetPasswordExecutor;
        this.faceIdentityForgetPasswordExecutor = faceIdentityForgetPasswordExecutor;
        this.configProperty = configProperty;
        this.jsonProvider = jsonProvider;
        this.envConfig = envConfig;
        this.operateLogRpcProvider = operateLogRpcProvider;


        this.toCOAuthSubjectPrincipalRepository = toCOAuthSubjectPrincipalRepository;
        this.idWorker = idWorker;
    }

    /**
     * Refuses a locked principal before the password is looked at. It checks the password only
     * when the command asks for it. A wrong password increments the failure counter in its own
     * transaction, so the new count is saved before the exception is thrown.
     */
    @Override
    public SignInCommand.SignInCommandResult signIn(SignInCommand command) {

        // An unknown user name gets the same message as a wrong password, so the response alone
        // does not show whether the account exists.
        IdentityUserNamePasswordDTO identityUserNamePasswordDTO = identityUserRepository.findOne(command.getUserName());
        if (identityUserNamePasswordDTO == null) {
            throw new BadTenantException("账号/密码不正确!");
        }

        // The principal is loaded separately because the lock state, the failure counter and the
        // last login time live on it, not on the DTO. A locked account is refused here even if the
        // supplied password is correct.
        final UserNamePasswordPrincipalEntity principal = this.userNamePasswordPrincipalRepository.getByUserName(command.getUserName());
        if (principal.isLock()) {
            throw new AccountLockedException(String.format("您的登录密码已连续输错5次，账号已被安全锁定，请于%s分钟后重新登录。",
                    principal.getLockRemainingTime()));
        }

        if (command.isValidPassword()) {
            if (!this.passwordEncoder.isMatched(identityUserNamePasswordDTO.getPassword(), command.getPassword())) {

                // A local captured by a lambda must be effectively final, so an AtomicInteger is
                // used as a holder to carry the count out of the transaction.
                AtomicInteger count = new AtomicInteger();
                this.unitWork.executeTran(() -> {
                    count.set(principal.loginFailAddCount());
                    this.userNamePasswordPrincipalRepository.save(principal);
                });

                // The count is the value after incrementing. The fifth wrong attempt returns 5 and
                // gets the lock message, while the fourth returns 4 and gets the plain
                // wrong-credentials message.
                if (count.get() >= 5) {
                    throw new AccountLockedException(String.format("您的登录密码已连续输错5次，账号已被安全锁定，请于%s分钟后重新登录。",
                            principal.getLockRemainingTime()));
                }
                throw new BadTenantException("账号/密码不正确!");
            }
        }

        // Runs after the password check, so an account without a tenant user id is rejected even
        // with the right password, and its failure counter is not reset.
        if (!StringUtils.hasLength(identityUserNamePasswordDTO.getTenantUserId())) {
            throw new BadTenantException("账号异常, 找不到租户信息, 请联系管理员!");
        }

        // Clearing the counter, stamping the login time and sending the remote login log are best
        // effort. Any exception from them is logged and swallowed, and sign-in still returns a
        // result.
        try {
            this.unitWork.executeTran(() -> {
                // The counter is cleared only when it is positive. A null or zero count leaves it
                // untouched, but the login time is still recorded.
                if (principal.getLoginFailCount() != null && principal.getLoginFailCount() > 0) {
                    principal.loginFailClearCount();
                }
                principal.recordLastLoginTime();
                this.userNamePasswordPrincipalRepository.save(principal);
            });

            this.operateLogRpcProvider.loginLog(
                    identityUserNamePasswordDTO.getTenantUserId(),
                    command.getUserName(),
                    identityUserNamePasswordDTO.getName(),
                    command.getIpAddress());

        } catch (Exception e) {
            log.error("清除登录失败计数、记录操作日志异常：{}", e.getMessage(), e);
        }

        // The principal's password-update type is returned only when the password was actually
        // checked. Otherwise null is passed to the result.
        UpdatePasswordType updatePasswordType = null;
        if (command.isValidPassword()) {
            updatePasswordType = principal.getUpdatePasswordType();
        }

        // Uses the identity user id from the DTO. The isFromMobile flag comes straight from the
        // command.
        return SignInCommand.SignInCommandResult.create(identityUserNamePasswordDTO.getIdentityUserId(),
                identityUserNamePasswordDTO.getTenantUserId(),
                identityUserNamePasswordDTO.getName(),
                identityUserNamePasswordDTO.getIdNum(),
                command.isFromMobile(),
                updatePasswordType);
    }

    /**
     * Same increment-and-save step as the failed branch of signIn, for callers that check
     * passwords themselves. Returns the count the entity reports after incrementing.
     */
    @Override
    public int loginFailAddCount(UserNamePasswordPrincipalEntity principal) {

        AtomicInteger count = new AtomicInteger();
        this.unitWork.executeTran(() -> {
            count.set(principal.loginFailAddCount());
            this.userNamePasswordPrincipalRepository.save(principal);
        });

        return count.get();
    }

    /**
     * Same as the success branch of signIn in one transaction: reset a positive failure count,
     * stamp the login time, save. Unlike signIn, exceptions are not caught here.
     */
    @Override
    public void loginFailClearCount(UserNamePasswordPrincipalEntity principal) {

        this.unitWork.executeTran(() -> {
            if (principal.getLoginFailCount() != null && principal.getLoginFailCount() > 0) {
                principal.loginFailClearCount();
            }
            principal.recordLastLoginTime();
            this.userNamePasswordPrincipalRepository.save(principal);
        });
    }

    /**
     * Looks the user up by both identity user id and user name. Checking the old password and
     * matching the new and confirmed ones is left to the entity's changePassword inside the
     * transaction.
     */
    @Override
    public ChangePasswordCommand.ChangePasswordCommandResult changePassword(ChangePasswordCommand command) {

        IdentityUserEntity identityUser = this.identityUserRepository.getByUserName(command.getIdentityUserId(), command.getUserName());
        if (identityUser == null) {
            throw new IdentityNotFoundException();
        }

        this.unitWork.executeTran(() -> {
            identityUser.changePassword(command.getUserName(), this.passwordEncoder, command.getPassword(), command.getNewPassword(), command.getConfirmedPassword());
            this.identityUserRepository.save(identityUser);
        });
        // The result is true once the transaction call returns. Failures reach the caller as
        // exceptions, not as a false result.
        return ChangePasswordCommand.ChangePasswordCommandResult.create(true);
    }

    /**
     * Builds a user plus its username-password principal from the command and saves it. A
     * conflict, meaning the user already exists, is logged and not reported. Any other failure is
     * rethrown after the unit of work drops its tracked entities.
     */
    @Override
    public void signUp(SignUpCommand command) {
        try {
            IdentityUserEntity identityUser = IdentityUserEntity.create(command.getTenantUserId(),
                    command.getName(),
                    command.getTelephone(),
                    command.getIdNum());

            // The ID number is the starting password. With phone-as-login-name enabled, the
            // telephone becomes the login name and the branch below swaps in a fixed default
            // password. Otherwise the ID number is the login name.
            String password = command.getIdNum();
            String username = this.envConfig.isRequiredPhoneAsLoginName() ? command.getTelephone() : command.getIdNum();

            if (this.envConfig.isRequiredPhoneAsLoginName()) {
                password = "123456";
            } else {
                // Only the last six characters of a longer ID number are kept, and a shorter one
                // is used whole. For example, "110101199001011234" gives "011234", and with a pass
                // prefix "P" the password becomes "P011234".
                if (command.getIdNum().length() > 6) {
                    password = command.getIdNum().substring(command.getIdNum().length() - 6);
                }
                if (!StringUtils.isEmpty(this.envConfig.getPassPrefix())) {
                    password = this.envConfig.getPassPrefix().concat(password);
                }
            }

            // The plain password is passed with the encoder, so encoding happens inside the entity
            // before anything is saved.
            identityUser.addUsernamePasswordPrincipal(
                    username,
                    password,
                    this.passwordEncoder);

            // The whole command is serialized to JSON and stored as the user's note.
            identityUser.changeNote(this.jsonProvider.getJson(command));

            this.unitWork.executeTran(() -> {
                this.identityUserRepository.save(identityUser);
            });
        } catch (Exception ex) {
            // Detaching everything stops the unit of work from tracking the entity whose save
            // failed before the exception is classified.
            this.unitWork.detachAll();

            // The converter maps the raw exception to a tenant exception type. Only
            // ConflictTenantException is treated as expected; everything else is rethrown
            // unchanged.
            TenantExceptionAbstract tenantException = IdentityExceptionConverter.cast(ex);

            if (tenantException instanceof ConflictTenantException) {
                log.error("预期-可忽略的异常: 用户({})已经存在!", command.getIdNum(), ex);
            } else {
                ex.printStackTrace();
                throw ex;
            }
        }
    }


    /**
     * Binds an open id to the user found by tenant user id. Rebinding an open id that is already
     * on the same tenant user is allowed, but one bound to a different tenant user is refused. In
     * the same transaction, every WechatCgi OAuth subject with this union id and no tenant user
     * yet is assigned to this user.
     */
    @Override
    public void dispatch(WechatBindCommand command) {

        command.validate();

        // findByTenantUserId returns a collection, and only its first element is used. An empty
        // result means the user is invalid.
        IdentityUserEntity identityUserEntity = this.identityUserRepository.findByTenantUserId(command.getTenantId()).stream().findFirst().orElse(null);
        if (identityUserEntity == null) {
            throw new NotFoundTenantException("当前用户无效");
        }

        WechatPrincipalEntity wechatPrincipalEntity = this.identityUserRepository.findByOpenId(command.getOpenId());
        if (wechatPrincipalEntity != null) {
            // Compares the tenant user id of the user who owns the existing principal with the
            // command's tenant id.
            if (!wechatPrincipalEntity.getIdentityUser().getTenantUserId().equals(command.getTenantId())) {

                throw new NotFoundTenantException("当前微信已经绑定过用户了，不能再次绑定，如果需要更换用户，请先解绑旧用户");
            }
        }
        this.unitWork.executeTran(() -> {
            identityUserEntity.bindWechat(this.jsonProvider, command.getOpenId(), command.getNicky(), command.getUnionId());
            this.identityUserRepository.save(identityUserEntity);

            //更新微信登入表的用户信息
            Collection<ToCOAuthSubjectPrincipalEntity> toCOAuthSubjectPrincipals = this.toCOAuthSubjectPrincipalRepository
                    .findSubjectsByUnionId(COAuthType.WechatCgi, command.getUnionId());
            if (toCOAuthSubjectPrincipals != null) {

                // Subjects that already have a tenant user are skipped, so an earlier assignment
                // is never overwritten here.
                Collection<ToCOAuthSubjectPrincipalEntity> unBindCOAuthSubjectPrincipals = toCOAuthSubjectPrincipals.stream()
                        .filter(ii -> SystemConstant.isEmpty(ii.getTenantUserId()))
                        .collect(Collectors.toList());

                for (ToCOAuthSubjectPrincipalEntity toCOAuthSubjectPrincipal : unBindCOAuthSubjectPrincipals) {

                    toCOAuthSubjectPrincipal.assign(identityUserEntity.getTenantUserId(), identityUserEntity.getId());
                    this.toCOAuthSubjectPrincipalRepository.save(toCOAuthSubjectPrincipal);
                    log.error("绑定微信的时候同时绑定了C端登入用户的个人信息:{}", toCOAuthSubjectPrincipal.getId(), toCOAuthSubjectPrincipal.getUnionId());
                }
            }

        });
    }

    /**
     * Signs in by open id alone, with no password. The result therefore marks the login as from
     * mobile and carries no password-update type.
     */
    @Override
    public SignInCommand.SignInCommandResult dispatch(WechatSignInCommand command) {

        command.validate();

        WechatPrincipalEntity wechatPrincipalEntity = this.identityUserRepository.findByOpenId(command.getOpenId());
        if (wechatPrincipalEntity == null) {
            throw new NotFoundTenantException("账号无效");
        }

        IdentityUserEntity identityUser = wechatPrincipalEntity.getIdentityUser();
        // As in signIn, the login time save and the remote login log are best effort, and their
        // failures are only logged.
        try {

            this.unitWork.executeTran(() -> {
                wechatPrincipalEntity.recordLastLoginTime();
                this.wechatPrincipalRepository.save(wechatPrincipalEntity);
            });

            this.operateLogRpcProvider.loginLog(identityUser.getTenantUserId(), command.getOpenId(), identityUser.getName(), command.getIpAddress());

        } catch (Exception e) {
            log.error("记录操作日志异常：{}", e.getMessage(), e);
        }

        // Passes the identity user's own id as the first argument, where the password sign-in uses
        // the DTO's identity user id.
        return SignInCommand.SignInCommandResult.create(identityUser.getId(), identityUser.getTenantUserId(), identityUser.getName(), identityUser.getIdNum(), true, null);
    }

    /**
     * Updates name, telephone and ID number on the first user with the tenant user id. The
     * phone-as-login-name setting is passed so the entity can decide how the login name follows.
     */
    @Override
    public void dispatch(UpdateIdentityBasicCommand command) {
        command.validate();

        IdentityUserEntity identityUser = this.identityUserRepository.findByTenantUserId(command.getTenantUserId())
                .stream()
                .findFirst()
                .orElse(null);

        if (identityUser == null) {
            throw new NotFoundTenantException("找不到用户信息");
        }

        // The entity is changed before the transaction starts, and only the save runs inside it.
        identityUser.change(command.getName(), command.getTelephone(), command.getIdNum(), this.envConfig.isRequiredPhoneAsLoginName());

        this.unitWork.executeTran(() -> {
            this.identityUserRepository.save(identityUser);
        });
    }

    /**
     * The command's id is used as the tenant user id. A missing user gets a not-found exception.
     */
    @Override
    public void dispatch(WechatUnBindCommand command) {
        IdentityUserEntity identityUser = this.identityUserRepository.findByTenantUserId(command.getId())
                .stream()
                .findFirst()
                .orElse(null);
        if (identityUser == null) {
            throw new NotFoundTenantException("账号/密码不正确!");
        }

        this.unitWork.executeTran(() -> {
            identityUser.unbindWechat();
            this.identityUserRepository.save(identityUser);
        });
    }

    /**
     * Answers false rather than throwing when the user, its principals or a Wechat principal is
     * missing. It answers true only when the Wechat principal it finds has a non-empty union id.
     */
    @Override
    public boolean dispatch(WechatCheckUnionIdCommand command) {
        IdentityUserEntity identityUser = this.identityUserRepository.findByTenantUserId(command.getId())
                .stream()
                .findFirst()
                .orElse(null);

        if (identityUser == null) {
            return false;
        }

        if (identityUser == null || identityUser.getPrincipals() == null || identityUser.getPrincipals().size() == 0) {
            return false;
        }

        // Keeps principals whose runtime class can be assigned from WechatPrincipalEntity and
        // takes the first one. The cast below relies on that match.
        Optional<PrincipalAbstract> principalOptional = identityUser.getPrincipals()
                .stream()
                .filter(ii -> ii.getClass().isAssignableFrom(WechatPrincipalEntity.class))
                .findFirst();

        if (!principalOptional.isPresent()) {
            return false;
        }

        WechatPrincipalEntity wechatPrincipalEntity = (WechatPrincipalEntity) principalOptional.get();

        // 微信主体含有 UnionId 时才返回 true
        return StringUtils.hasLength(wechatPrincipalEntity.getUnionId());
    }

    /**
     * Reads the user through the db reader and checks that face-identity recovery has a head photo
     * to compare against. It then passes status, login name, telephone, name, photo URL and the
     * command data to the executor for the chosen action.
     */
    @Override
    public PrepareResetPasswordCommandResult dispatch(PrepareResetPasswordCommand command) {

        command.validate();

        UserReaderDto userReaderDto = this.dbReader.getByUserName(command.getLoginName());
        if (userReaderDto == null) {
            throw new NotFoundTenantException("找不到用户信息");
        }

        String faceImage = userReaderDto.getHeadPhoto();
        // The photo requirement applies only to FaceIdentity, so an SMS request goes ahead with an
        // empty photo.
        if (StringUtils.isEmpty(faceImage) && command.getAction().equals(ForgetPasswordAction.FaceIdentity)) {
            throw new NotFoundTenantException("该用户未上传身份证头像，无法使用人脸认证找回密码");
        }

        // A stored relative path is turned into a full URL by putting the configured site in
        // front. For example, site "S" and photo "/p.jpg" give "S/p.jpg". A value starting with
        // "http" is kept as is, which also covers "https".
        if (StringUtils.hasLength(faceImage) && !faceImage.startsWith("http")) {
            faceImage = String.format("%s%s", this.configProperty.getSite(), faceImage);
        }

        // getByMessageType throws for a null or unsupported action, so the executor is never null
        // here.
        return this.getByMessageType(command.getAction())
                .execute(ForgetPasswordActionExecuteCommand.create(
                        userReaderDto.getStatus(),
                        command.getLoginName(),
                        userReaderDto.getTelephone(),
                        userReaderDto.getName(),
                        faceImage,
                        command.getData()
                ));
    }

    /**
     * Does not run any executor. It only returns the user's telephone and whether a head photo
     * exists.
     */
    @Override
    public PrepareResetPasswordCommandResult getUserMobile(PrepareResetPasswordCommand command) {
        UserReaderDto userReaderDto = this.dbReader.getByUserName(command.getLoginName());
        if (userReaderDto == null) {
            throw new NotFoundTenantException("找不到用户信息");
        }

        return PrepareResetPasswordCommandResult.create(
                null,
                true,
                null,
                userReaderDto.getTelephone(),
                StrUtil.isNotEmpty(userReaderDto.getHeadPhoto()));
    }

    /**
     * Admin reset of a user's password by login name. When no new password is given, a default is
     * built from the login name using the same last-six-characters and prefix rule as signUp.
     */
    @Override
    public void dispatch(ResetPasswordCommandAdmin command) {

        IdentityUserEntity identityUser = this.identityUserRepository.getDirectlyByUserName(command.getLoginName());
        if (identityUser == null) {
            throw new IdentityNotFoundException();
        }

        if (!StringUtils.hasLength(command.getNewPassword())) {

            // Example: login name "13800001234" gives "001234", and with a prefix "P" it becomes
            // "P001234". A login name of six characters or fewer is used whole.
            String password = command.getLoginName();
            if (password.length() > 6) {
                password = command.getLoginName().substring(command.getLoginName().length() - 6);
            }

            if (!StringUtils.isEmpty(this.envConfig.getPassPrefix())) {
                password = this.envConfig.getPassPrefix().concat(password);
            }
            // The default is written back into the command, so the same value below is both the
            // new and the confirmed password.
            command.setNewPassword(password);
        }

        this.unitWork.executeTran(() -> {
            // Passes true as the last argument, where the self-service reset passes false.
            identityUser.resetPassword(command.getLoginName(), this.passwordEncoder, command.getNewPassword(), command.getNewPassword(), true);
            this.identityUserRepository.save(identityUser);
        });
    }

    /**
     * Checks an SMS code against the reset token without changing any password. The token's login
     * name must equal the command's. The token must be at most three minutes old. Its type must be
     * "1" and its code must equal the submitted one. Each failed check throws its own
     * BadTenantException.
     */
    @Override
    public void resetPasswordCheckCode(ResetPasswordCommand command) {
        //检测入参
        command.validate();

        // parseJwt yields the payload as a JSON string, which fastjson parses into a map. Each
        // needed value is read and cast to String.
        String json = JwtUtil.parseJwt(command.getJwt());
        Map<String, Object> map = (Map<String, Object>) JSON.parse(json);
        String time = (String) map.get("time");
        String GetPasswordType = (String) map.get("GetPasswordType");
        String lName = (String) map.get("loginName");
        String sendCode = (String) map.get("code");
        // The age is computed before the login name check but used only after it, so a name
        // mismatch is reported first even for an expired token.
        boolean notExpired = compareDate(time);
        if (!lName.equals(command.getLoginName())) {
            throw new BadTenantException("登录账号认证出错请检查");
        }
        if (notExpired) {
            if ("1".equals(GetPasswordType)) {
                if (StringUtils.hasLength(command.getCode()) && command.getCode().equals(sendCode)) {
                    return;
                } else {
                    throw new BadTenantException("短信验证,验证码出错");
                }
            } else {
                throw new BadTenantException("非短信找回密码，无法校验验证码！");
            }
        } else {
            throw new BadTenantException("token超时,请重新获取");
        }
    }

    /**
     * Finds or creates the WechatCgi OAuth subject for this union id and open id pair. A new
     * subject gets an id from the IdWorker and the identity user found by union id, and it is
     * saved in its own transaction. An existing subject is returned as stored, without updating
     * its nickname.
     */
    @Override
    public WechatCgiBinSignInCommandResult dispatch(WechatCgiBinSignInCommand command) {

        ToCOAuthSubjectPrincipalEntity principal = this.toCOAuthSubjectPrincipalRepository.getByUnionIdAndOpenId(COAuthType.WechatCgi, command.getUnionId(), command.getOpenId());
        if (principal == null) {

            IdentityUserEntity identityUser = this.identityUserRepository.findIdentityUserByUnionId(command.getUnionId());

            principal = ToCOAuthSubjectPrincipalEntity.create(
                    COAuthType.WechatCgi,
                    String.valueOf(this.idWorker.nextId()),
                    command.getOpenId(),
                    command.getUnionId(),
                    command.getNicky(),
                    command.getSysCode(),
                    identityUser);

            // principal is reassigned above, so it is copied into an effectively final variable
            // for the lambda.
            ToCOAuthSubjectPrincipalEntity finalPrincipal = principal;
            this.unitWork.executeTran(() -> {
                this.toCOAuthSubjectPrincipalRepository.save(finalPrincipal);
            });
        }

        // The result is read from the subject. Its identity user and tenant ids come from whatever
        // user it was created with or later assigned.
        return WechatCgiBinSignInCommandResult.create(
                principal.getOpenId(),
                principal.getUnionId(),
                principal.getIdentityUserId(),
                principal.getTenantUserId(),
                principal.getNicky()
        );
    }

    /**
     * Links an existing WechatCgi subject to the user with the given tenant user id, creating that
     * user first if none exists. The transaction is driven by hand, so the user creation and the
     * assignment commit together. Any failure rolls both back and is rethrown as a
     * BadTenantException that keeps the original as cause.
     */
    @Override
    public void dispatch(TocUserAssignIdentityCommand command) {
        ToCOAuthSubjectPrincipalEntity subjectPrincipal = this.toCOAuthSubjectPrincipalRepository.getByUnionIdAndOpenId(COAuthType.WechatCgi, command.getUnionId(), command.getOpenId());
        if (subjectPrincipal == null) {
            throw new NotFoundTenantException();
        }

        String tranId = this.unitWork.beginTransaction();

        try {
            Collection<IdentityUserEntity> identityUsers = this.identityUserRepository.findByTenantUserId(command.getTenantUserId());

            IdentityUserEntity identityUser = identityUsers.stream().findFirst().orElse(null);
            if (identityUser == null) {

                // The new user is built with the tenant user id also passed in the ID number
                // position.
                identityUser = IdentityUserEntity.create(
                        command.getTenantUserId(),
                        command.getName(),
                        command.getPhone(),
                        command.getTenantUserId()
                );

                this.identityUserRepository.save(identityUser);
            } else {
                // More than one match is only logged. The first match is still used for the
                // assignment.
                if (identityUsers.stream().count() > 1) {
                    log.error("TocUserAssignIdentityCommand: 当前找到的用户信息:{};count={}", command.getTenantUserId(), identityUsers.stream().count());
                }
            }

            subjectPrincipal.assign(identityUser.getTenantUserId(), identityUser.getId());
            this.toCOAuthSubjectPrincipalRepository.save(subjectPrincipal);

            this.unitWork.commit(tranId);
        } catch (Exception ex) {
            this.unitWork.rollback(tranId);
            throw new BadTenantException(String.format("关联用户异常:%s", ex.getMessage()), ex);
        }
    }

    /**
     * Changes the login name of the user found by tenant user id. The password and encoder are
     * passed to the entity's changeUserName, which does any checking inside the transaction.
     */
    @Override
    public void dispatch(ChangeUserNameCommand command) {

        IdentityUserEntity identityUser = this.identityUserRepository.getByTenantUserId(command.getTenantUserId());
        if(identityUser==null){
            throw new NotFoundTenantException();
        }

        this.unitWork.executeTran(() -> {
            identityUser.changeUserName(command.getUserName(),this.passwordEncoder,command.getPassword());
            this.identityUserRepository.save(identityUser);
            this.identityUserRepository.save(identityUser);
        });

    }



    /**
     * Self-service reset with the same token checks as resetPasswordCheckCode, plus a rejection of
     * an empty payload. Type "1" needs a matching SMS code before the password changes. Type "0"
     * changes the password without a code.
     */
    @Override
    public void dispatch(ResetPasswordCommand command) {
        //检测入参
        command.validate();

        // The user must exist before the token is examined, so an unknown login name fails before
        // any token parsing.
        IdentityUserEntity identityUser = this.identityUserRepository.getDirectlyByUserName(command.getLoginName());
        if (identityUser == null) {
            throw new IdentityNotFoundException();
        }
        String json = JwtUtil.parseJwt(command.getJwt());
        if (!StringUtils.hasLength(json)) {
            throw new ArgumentTenantException(String.format("参数解析异常:%s", command.getJwt()));
        }

        Map<String, Object> map = (Map<String, Object>) JSON.parse(json);
        String time = (String) map.get("time");
        String GetPasswordType = (String) map.get("GetPasswordType");
        String lName = (String) map.get("loginName");
        String sendCode = (String) map.get("code");
        boolean notExpired = compareDate(time);
        if (!lName.equals(command.getLoginName())) {
            throw new BadTenantException("登录账号认证出错请检查");
        }
        if (notExpired) {
            if ("1".equals(GetPasswordType)) {
                if (!StringUtils.hasLength(command.getCode()) || !command.getCode().equals(sendCode)) {
                    throw new BadTenantException("短信验证,验证码出错");
                }

                this.unitWork.executeTran(() -> {
                    // The new password is passed twice, as new and as confirmed, so the entity's
                    // confirmation check cannot fail on a mismatch.
                    identityUser.resetPassword(command.getLoginName(), this.passwordEncoder, command.getNewPassword(), command.getNewPassword(), false);
                    this.identityUserRepository.save(identityUser);
                });

            } else if ("0".equals(GetPasswordType)) {
                this.unitWork.executeTran(() -> {
                    identityUser.resetPassword(command.getLoginName(), this.passwordEncoder, command.getNewPassword(), command.getNewPassword(), false);
                    this.identityUserRepository.save(identityUser);
                });

            }
        } else {
            throw new BadTenantException("token超时,请重新获取");
        }
    }

    /**
     * Parses the time as "yyyy-MM-dd HH:mm:ss" in the default time zone and answers whether it
     * lies at most three whole minutes before now. Integer division truncates, so 3 minutes 59
     * seconds counts as 3 and passes, while 4 minutes fails. A time in the future gives a negative
     * difference and passes.
     */
    public static boolean compareDate(String time) {
        Calendar dateOne = Calendar.getInstance(), dateTwo = Calendar.getInstance();

        dateOne.setTime(new Date());//设置起始日期

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateTwo.setTime(date);//设置结束日期

        long timeOne = dateOne.getTimeInMillis();
        long timeTwo = dateTwo.getTimeInMillis();
        // Example: now 10:05:30 and time 10:02:00 differ by 210000 ms. Dividing by 60000 gives 3,
        // so the token still counts as not expired.
        long minute = (timeOne - timeTwo) / (60 * 1000);//转换为分
        if (minute <= 3) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Maps the forgot-password action to its executor, and both executors are returned as
     * ForgetPasswordExecutorImpl. A null action and any action other than SMS or FaceIdentity
     * throw, so callers never get null.
     */
    private ForgetPasswordExecutorImpl getByMessageType(ForgetPasswordAction action) {
        if (action == null) {
            throw new BadTenantException("忘记密码的方式不能为空");
        }

        switch (action) {
            case SMS:
                return this.smsForgetPasswordExecutor;
            case FaceIdentity:
                return this.faceIdentityForgetPasswordExecutor;
            default:
                throw new NotSupportTenantException("不支持该忘记密码的实现方案");
        }
    }

}
