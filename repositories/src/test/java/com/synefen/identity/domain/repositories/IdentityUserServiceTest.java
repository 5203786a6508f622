/*
 * Runs IdentityUserService end to end inside a Spring Boot context with a database reached through
 * JdbcTemplate. It covers password sign-up and sign-in with failure counting and locking, password
 * and user-name changes, WeChat binding and sign-in, and the forgot-password flow by SMS or face
 * photo. Every test first registers its own user through signUp, with a phone number taken from
 * the shared SEQ counter, so tests in one run don't touch each other's rows. The SMS and
 * operate-log providers are spied, so their real methods still run while tests verify the calls
 * and read the sent code back out of the SMS text. Tests that change EnvConfig restore it in a
 * finally block, because the bean belongs to the shared context.
 */
package com.synefen.identity.domain.repositories;

import com.alibaba.fastjson.JSON;
import com.synefen.Infrastructures.exceptions.AccountLockedException;
import com.synefen.Infrastructures.exceptions.ArgumentTenantException;
import com.synefen.Infrastructures.exceptions.BadTenantException;
import com.synefen.Infrastructures.exceptions.NotFoundTenantException;
import com.synefen.api.interfaces.commons.OperateLogRpcProvider;
import com.synefen.api.interfaces.commons.SmsRpcProvider;
import com.synefen.api.interfaces.enums.UpdatePasswordType;
import com.synefen.identity.domains.configs.EnvConfig;
import com.synefen.identity.domains.enums.ForgetPasswordAction;
import com.synefen.identity.domains.exceptions.IdentityNotMatchedException;
import com.synefen.identity.domains.readers.IdentityDbReader;
import com.synefen.identity.domains.repositories.IdentityUserRepository;
import com.synefen.identity.domains.repositories.UserNamePasswordPrincipalRepository;
import com.synefen.identity.domains.services.IdentityUserService;
import com.synefen.identity.domains.services.commandResult.PrepareResetPasswordCommandResult;
import com.synefen.identity.domains.services.commandResult.WechatCgiBinSignInCommandResult;
import com.synefen.identity.domains.services.commands.*;
import com.synefen.identity.domains.utils.JwtUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;

/**
 * SpringBootTest finds TestApplication in this same package as its configuration. The context is
 * built once and reused by every test here, so beans such as EnvConfig carry changes from one test
 * into the next. The spy beans are reset after each test, so a verify only sees that test's calls.
 */
@SpringBootTest
class IdentityUserServiceTest {
    /**
     * Starts at 10000000 so "139" plus the next value gives an 11-digit phone such as 13910000001;
     * being static, it keeps growing across all tests of the class.
     */
    private static final AtomicInteger SEQ = new AtomicInteger(10000000);

    @Autowired
    private IdentityUserService service;
    @Autowired
    private IdentityUserRepository identityUserRepository;
    @Autowired
    private UserNamePasswordPrincipalRepository principalRepository;
    @Autowired
    private IdentityDbReader dbReader;
    @Autowired
    private EnvConfig envConfig;
    /**
     * Used to change rows that these tests set through no service call, such as head_photo, and to
     * count rows straight from the table.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Spied rather than mocked, so the real loginLog still runs while
     * signInCountsFailuresAndLocksAfterFive checks its arguments.
     */
    @SpyBean
    private OperateLogRpcProvider operateLogRpcProvider;
    /**
     * Spied so that tests can check which number each SMS goes to and sentCode can capture the
     * message text.
     */
    @SpyBean
    private SmsRpcProvider smsRpcProvider;

    /**
     * A second tenant user signing up with a phone already in use neither throws nor gets stored.
     * With requiredPhoneAsLoginName off and passPrefix "Ab", the ID number becomes the login name,
     * and the first password is the prefix plus the ID number's last six digits.
     */
    @Test
    void signUpByTelephoneOrIdNumberAndNotTwice() {
        String phone = signUp();
        // A fresh user signs in with 123456 and is told NO_UPDATE, as that password has never been
        // changed.
        assertEquals(UpdatePasswordType.NO_UPDATE, signIn(phone, "123456").getUpdatePasswordType());

        SignUpCommand again = signUpCommand("139" + SEQ.incrementAndGet());
        // Same phone as the first user but a new tenant user id, so only the phone repeats.
        again.setTelephone(phone);
        service.signUp(again);
        assertTrue(identityUserRepository.findByTenantUserId(again.getTenantUserId()).isEmpty());

        // signUp reads these settings, so they must be changed before the call; the finally puts
        // back the values the other tests expect.
        envConfig.setRequiredPhoneAsLoginName(false);
        envConfig.setPassPrefix("Ab");
        try {
            SignUpCommand byIdNum = signUpCommand("139" + SEQ.incrementAndGet());
            service.signUp(byIdNum);
            String idNum = byIdNum.getIdNum();
            // Worked example: phone 13910000003 gives ID number 110101199010000003 and password
            // Ab000003.
            assertEquals(idNum, signIn(idNum, "Ab" + idNum.substring(idNum.length() - 6)).getIdNum());
        } finally {
            envConfig.setRequiredPhoneAsLoginName(true);
            envConfig.setPassPrefix("");
        }
    }

    /**
     * A wrong password and an unknown account fail with the same BadTenantException, so callers
     * can't tell them apart. Each wrong password adds one to the stored fail count.
     */
    @Test
    void signInCountsFailuresAndLocksAfterFive() {
        String phone = signUp();
        SignInCommand.SignInCommandResult result = signIn(phone, "123456");
        assertEquals("t" + phone, result.getTenantUserId());
        assertEquals("张三", result.getName());
        assertNotNull(result.getIdentityUserId());
        // Exactly one login log so far, built from the tenant user id, the login name, the name
        // and the fixed IP set by signIn.
        verify(operateLogRpcProvider).loginLog("t" + phone, phone, "张三", "127.0.0.1");

        BadTenantException wrong = assertThrows(BadTenantException.class, () -> signIn(phone, "000000"));
        assertEquals("账号/密码不正确!", wrong.getMessage());
        assertEquals(1, principalRepository.getByUserName(phone).getLoginFailCount());
        // The test requires this unknown-account failure not to count against phone, since the
        // lock is expected exactly on the fifth wrong password below.
        assertThrows(BadTenantException.class, () -> signIn("13000000000", "123456"));

        // Runs for i = 2, 3 and 4, taking the count from 1 to 4; the next wrong try is the fifth,
        // and it reports AccountLockedException instead.
        for (int i = 2; i < 5; i++) {
            assertThrows(BadTenantException.class, () -> signIn(phone, "000000"));
        }
        assertThrows(AccountLockedException.class, () -> signIn(phone, "000000"));
        // Once the account is locked, even the correct password is refused.
        assertThrows(AccountLockedException.class, () -> signIn(phone, "123456"));
    }

    /**
     * loginFailAddCount returns the new count and saves it, and loginFailClearCount sets it back
     * to 0. Each check reloads the principal by user name, so it reads the stored value rather
     * than one held in memory.
     */
    @Test
    void loginFailCountIsStoredAndCleared() {
        String phone = signUp();
        assertEquals(1, service.loginFailAddCount(principalRepository.getByUserName(phone)));
        assertEquals(1, principalRepository.getByUserName(phone).getLoginFailCount());
        service.loginFailClearCount(principalRepository.getByUserName(phone));
        assertEquals(0, principalRepository.getByUserName(phone).getLoginFailCount());
    }

    /**
     * A wrong current password raises IdentityNotMatchedException, and a confirmation unlike the
     * new password raises BadTenantException. A real change makes the next sign-in report NO_TIPS
     * and stops the old password from working.
     */
    @Test
    void changePassword() {
        String phone = signUp();
        String identityUserId = signIn(phone, "123456").getIdentityUserId();
        assertThrows(IdentityNotMatchedException.class, () -> changePassword(identityUserId, phone, "000000", "654321", "654321"));
        // The current password is right here, so only the unequal confirmation can cause the
        // failure.
        assertThrows(BadTenantException.class, () -> changePassword(identityUserId, phone, "123456", "654321", "111111"));

        changePassword(identityUserId, phone, "123456", "654321", "654321");
        assertEquals(UpdatePasswordType.NO_TIPS, signIn(phone, "654321").getUpdatePasswordType());
        assertThrows(BadTenantException.class, () -> signIn(phone, "123456"));
    }

    /**
     * One command is reused, and each step fixes the previous fault so that only one field is
     * wrong at a time: first the password, then an empty user name, then a valid change.
     */
    @Test
    void changeUserName() {
        String phone = signUp();
        ChangeUserNameCommand command = new ChangeUserNameCommand();
        command.setTenantUserId("t" + phone);
        command.setPassword("000000");
        command.setUserName("new" + phone);
        assertThrows(IdentityNotMatchedException.class, () -> service.dispatch(command));

        command.setPassword("123456");
        command.setUserName("");
        assertThrows(ArgumentTenantException.class, () -> service.dispatch(command));

        command.setUserName("new" + phone);
        service.dispatch(command);
        // The renamed login still leads to the same tenant user, and the old name no longer signs
        // in.
        assertEquals("t" + phone, signIn("new" + phone, "123456").getTenantUserId());
        assertThrows(BadTenantException.class, () -> signIn(phone, "123456"));
    }

    /**
     * Changing the telephone also changes the login name, as the next sign-in uses newPhone. The
     * new name and ID number come back in the sign-in result.
     */
    @Test
    void updateIdentityBasic() {
        String phone = signUp();
        String newPhone = "139" + SEQ.incrementAndGet();
        UpdateIdentityBasicCommand command = new UpdateIdentityBasicCommand();
        command.setTenantUserId("t" + phone);
        command.setName("李四");
        command.setTelephone(newPhone);
        command.setIdNum("110101199001019999");
        service.dispatch(command);

        SignInCommand.SignInCommandResult result = signIn(newPhone, "123456");
        assertEquals("李四", result.getName());
        assertEquals("110101199001019999", result.getIdNum());
        assertEquals(newPhone, dbReader.getByUserName(newPhone).getTelephone());
    }

    /**
     * A cgi sign-in before any binding stores a subject with no tenant user. Binding WeChat with
     * the same union id makes that cgi sign-in resolve to this user. An open id bound to one user
     * can't be bound by another, and the refusal is a NotFoundTenantException.
     */
    @Test
    void bindWechatRefusesAnotherUsersOpenIdAndAssignsSubjects() {
        String phone = signUp();
        WechatCgiBinSignInCommandResult subject = cgiSignIn("cgi" + phone, "union" + phone);
        assertNull(subject.getTenantUserId());

        bindWechat(phone, "open" + phone, "union" + phone);
        assertEquals("t" + phone, signInWechat("open" + phone).getTenantUserId());
        assertEquals("t" + phone, cgiSignIn("cgi" + phone, "union" + phone).getTenantUserId());

        String other = signUp();
        // The union id is null, so the refusal comes from the open id alone.
        assertThrows(NotFoundTenantException.class, () -> bindWechat(other, "open" + phone, null));
    }

    @Test
    void wechatSignInRefusesUnknownOpenId() {
        String phone = signUp();
        bindWechat(phone, "open" + phone, null);
        SignInCommand.SignInCommandResult result = signInWechat("open" + phone);
        assertEquals("张三", result.getName());
        // WeChat sign-in returns the same identity user as a password sign-in to this account.
        assertEquals(signIn(phone, "123456").getIdentityUserId(), result.getIdentityUserId());
        assertThrows(NotFoundTenantException.class, () -> signInWechat("unknown" + phone));
    }

    /**
     * The command's id is the tenant user id, and the result is true only after a binding that
     * carries a union id. Binding the same open id again for the same user is accepted and adds
     * the union id.
     */
    @Test
    void checkUnionIdOnlyWhenBoundWechatHasOne() {
        String phone = signUp();
        WechatCheckUnionIdCommand command = new WechatCheckUnionIdCommand();
        command.setId("t" + phone);
        assertFalse(service.dispatch(command));
        bindWechat(phone, "open" + phone, null);
        assertFalse(service.dispatch(command));
        bindWechat(phone, "open" + phone, "union" + phone);
        assertTrue(service.dispatch(command));
    }

    @Test
    void unbindWechat() {
        String phone = signUp();
        bindWechat(phone, "open" + phone, null);
        WechatUnBindCommand command = new WechatUnBindCommand();
        command.setId("t" + phone);
        // After unbinding, the open id no longer signs in.
        service.dispatch(command);
        assertThrows(NotFoundTenantException.class, () -> signInWechat("open" + phone));
    }

    /**
     * Repeated cgi sign-ins with one open id keep a single row in identity_toc_subject, counted
     * straight from the table.
     */
    @Test
    void cgiSignInStoresSubjectOnceWithBoundIdentity() {
        String phone = signUp();
        bindWechat(phone, "open" + phone, "union" + phone);
        WechatCgiBinSignInCommandResult first = cgiSignIn("cgi" + phone, "union" + phone);
        assertEquals("t" + phone, first.getTenantUserId());
        assertEquals(signIn(phone, "123456").getIdentityUserId(), first.getIdentityUserId());

        cgiSignIn("cgi" + phone, "union" + phone);
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from identity_toc_subject where open_id=?", Integer.class, "cgi" + phone));
    }

    /**
     * Assigning an identity needs a stored subject with that open id, else it throws
     * NotFoundTenantException. Once cgiSignIn has stored the subject, the assignment creates an
     * identity user under the given tenant user id, with no sign-up, and links the subject to it.
     */
    @Test
    void tocUserAssignIdentityCreatesMissingIdentity() {
        String seq = String.valueOf(SEQ.incrementAndGet());
        TocUserAssignIdentityCommand command = new TocUserAssignIdentityCommand();
        command.setOpenId("cgi" + seq);
        command.setUnionId("union" + seq);
        command.setTenantUserId("toc" + seq);
        command.setName("王五");
        assertThrows(NotFoundTenantException.class, () -> service.dispatch(command));

        cgiSignIn("cgi" + seq, "union" + seq);
        service.dispatch(command);
        String identityUserId = identityUserRepository.getByTenantUserId("toc" + seq).getId();
        WechatCgiBinSignInCommandResult subject = cgiSignIn("cgi" + seq, "union" + seq);
        assertEquals("toc" + seq, subject.getTenantUserId());
        assertEquals(identityUserId, subject.getIdentityUserId());
    }

    /**
     * The SMS action sends one message to the phone and returns a JWT. The face action fails with
     * NotFoundTenantException until a head photo is stored and with BadTenantException for a
     * different image; when it succeeds, the JWT payload holds GetPasswordType "0".
     */
    @Test
    void prepareResetPasswordBySmsOrFace() {
        String phone = signUp();
        PrepareResetPasswordCommandResult sms = prepare(phone, ForgetPasswordAction.SMS, null);
        verify(smsRpcProvider).send(eq(phone), anyString());
        assertNotNull(sms.getJwt());

        assertThrows(NotFoundTenantException.class, () -> prepare(phone, ForgetPasswordAction.FaceIdentity, "photo.jpg"));
        jdbcTemplate.update("update identity_user set head_photo='photo.jpg' where tenant_user_id=?", "t" + phone);
        assertThrows(BadTenantException.class, () -> prepare(phone, ForgetPasswordAction.FaceIdentity, "other.jpg"));
        // The request gives a full URL while the column holds only the file name, and the two
        // still match.
        PrepareResetPasswordCommandResult face = prepare(phone, ForgetPasswordAction.FaceIdentity, "http://site/photo.jpg");
        assertEquals("0", JSON.parseObject(JwtUtil.parseJwt(face.getJwt())).getString("GetPasswordType"));

        assertThrows(NotFoundTenantException.class, () -> prepare("unknown" + phone, ForgetPasswordAction.SMS, null));
    }

    /**
     * With the JWT and SMS code from prepare the check passes. It then fails for a wrong code, for
     * a login name other than the one prepare was called with, and for a JWT whose time field is
     * old.
     */
    @Test
    void resetPasswordCheckCode() {
        String phone = signUp();
        String other = signUp();
        ResetPasswordCommand command = resetCommand(phone, prepare(phone, ForgetPasswordAction.SMS, null).getJwt(), sentCode(phone));
        service.resetPasswordCheckCode(command);

        String code = command.getCode();
        // Picks a code that must differ from the real one: if the sent code happens to be 000000,
        // 111111 is used instead.
        command.setCode(code.equals("000000") ? "111111" : "000000");
        assertThrows(BadTenantException.class, () -> service.resetPasswordCheckCode(command));

        command.setCode(code);
        command.setLoginName(other);
        // other is a registered user, so this failure comes from the name not matching the one
        // prepare was called for, not from an unknown account.
        assertEquals("登录账号认证出错请检查", assertThrows(BadTenantException.class, () -> service.resetPasswordCheckCode(command)).getMessage());

        Map<String, Object> old = JSON.parseObject(JwtUtil.parseJwt(command.getJwt()));
        old.put("time", "2020-01-01 00:00:00");
        // The name is set back to phone so the only fault left is the time.
        command.setLoginName(phone);
        // The payload is parsed, its time replaced and the token signed again with JwtUtil, so it
        // still parses and only its time is stale.
        command.setJwt(JwtUtil.createJwt(JSON.toJSONString(old)));
        assertEquals("token超时,请重新获取", assertThrows(BadTenantException.class, () -> service.resetPasswordCheckCode(command)).getMessage());
    }

    /**
     * Dispatching the reset with no code fails and leaves the old password in place, as the
     * sign-in with 123456 shows. With the code from the SMS the reset succeeds and the new
     * password signs in with NO_TIPS. A JWT that can't be parsed gives ArgumentTenantException
     * rather than BadTenantException.
     */
    @Test
    void resetPasswordWithValidToken() {
        String phone = signUp();
        ResetPasswordCommand command = resetCommand(phone, prepare(phone, ForgetPasswordAction.SMS, null).getJwt(), null);
        command.setNewPassword("abc123");
        assertThrows(BadTenantException.class, () -> service.dispatch(command));
        signIn(phone, "123456");

        command.setCode(sentCode(phone));
        service.dispatch(command);
        assertEquals(UpdatePasswordType.NO_TIPS, signIn(phone, "abc123").getUpdatePasswordType());

        command.setJwt("bad");
        assertThrows(ArgumentTenantException.class, () -> service.dispatch(command));
    }

    @Test
    void userMobile() {
        String phone = signUp();
        PrepareResetPasswordCommand command = new PrepareResetPasswordCommand();
        command.setLoginName(phone);
        PrepareResetPasswordCommandResult result = service.getUserMobile(command);
        assertEquals(phone, result.getMobile());
        assertFalse(result.isHasHeadPhoto());
    }

    /**
     * Given a password, the admin reset sets it and returns the user to NO_UPDATE. Given none, the
     * password becomes passPrefix plus the phone's last six digits, for example Ab000042 for
     * 13910000042.
     */
    @Test
    void adminResetPasswordGivenOrDefault() {
        String phone = signUp();
        String identityUserId = signIn(phone, "123456").getIdentityUserId();
        // The user changes the password first, so the NO_UPDATE below shows that the admin reset
        // undid the NO_TIPS state.
        changePassword(identityUserId, phone, "123456", "654321", "654321");

        ResetPasswordCommandAdmin command = new ResetPasswordCommandAdmin();
        command.setLoginName(phone);
        command.setNewPassword("given1");
        service.dispatch(command);
        assertEquals(UpdatePasswordType.NO_UPDATE, signIn(phone, "given1").getUpdatePasswordType());

        envConfig.setPassPrefix("Ab");
        try {
            command.setNewPassword(null);
            service.dispatch(command);
        } finally {
            envConfig.setPassPrefix("");
        }
        // Runs after the prefix is restored; the password was already stored as Ab plus six
        // digits, and the lack of an exception shows it matches.
        signIn(phone, "Ab" + phone.substring(phone.length() - 6));
    }

    /**
     * The ID number is 1101011990 plus the phone without its 139 prefix, 18 digits in all; for
     * example, 13910000001 gives 110101199010000001.
     */
    private SignUpCommand signUpCommand(String telephone) {
        SignUpCommand command = new SignUpCommand();
        command.setTenantUserId("t" + telephone);
        command.setName("张三");
        command.setTelephone(telephone);
        command.setIdNum("1101011990" + telephone.substring(3));
        return command;
    }

    /**
     * 以手机号注册一个新用户，登录名即手机号，租户用户id 为 "t" + 手机号
     */
    private String signUp() {
        SignUpCommand command = signUpCommand("139" + SEQ.incrementAndGet());
        service.signUp(command);
        return command.getTelephone();
    }

    /**
     * The fixed IP is the one the loginLog verify expects.
     */
    private SignInCommand.SignInCommandResult signIn(String userName, String password) {
        SignInCommand command = new SignInCommand();
        command.setUserName(userName);
        command.setPassword(password);
        command.setIpAddress("127.0.0.1");
        return service.signIn(command);
    }

    /**
     * Success is asserted only when the call returns; failing cases throw before reaching it.
     */
    private void changePassword(String identityUserId, String userName, String password, String newPassword, String confirmedPassword) {
        ChangePasswordCommand command = new ChangePasswordCommand();
        command.setIdentityUserId(identityUserId);
        command.setUserName(userName);
        command.setPassword(password);
        command.setNewPassword(newPassword);
        command.setConfirmedPassword(confirmedPassword);
        assertTrue(service.changePassword(command).isSuccess());
    }

    /**
     * The tenant id passed is "t" + phone, the tenant user id that signUp registered.
     */
    private void bindWechat(String phone, String openId, String unionId) {
        WechatBindCommand command = new WechatBindCommand();
        command.setTenantId("t" + phone);
        command.setOpenId(openId);
        command.setUnionId(unionId);
        service.dispatch(command);
    }

    private SignInCommand.SignInCommandResult signInWechat(String openId) {
        WechatSignInCommand command = new WechatSignInCommand();
        command.setOpenId(openId);
        return service.dispatch(command);
    }

    private WechatCgiBinSignInCommandResult cgiSignIn(String openId, String unionId) {
        WechatCgiBinSignInCommand command = new WechatCgiBinSignInCommand();
        command.setOpenId(openId);
        command.setUnionId(unionId);
        return service.dispatch(command);
    }

    private PrepareResetPasswordCommandResult prepare(String loginName, ForgetPasswordAction action, String data) {
        PrepareResetPasswordCommand command = new PrepareResetPasswordCommand();
        command.setLoginName(loginName);
        command.setAction(action);
        command.setData(data);
        return service.dispatch(command);
    }

    /**
     * 从发往该手机的短信中读出验证码
     */
    private String sentCode(String phone) {
        // verify with the default of one call requires exactly one SMS to this phone in the
        // current test, which holds because the spy is reset after each test. replaceAll matches
        // the whole message and keeps the six digits after 验证码：, so a message containing
        // 验证码：123456 gives 123456; a message without that pattern comes back unchanged.
        ArgumentCaptor<String> message = ArgumentCaptor.forClass(String.class);
        verify(smsRpcProvider).send(eq(phone), message.capture());
        return message.getValue().replaceAll(".*验证码：(\\d{6}).*", "$1");
    }

    private ResetPasswordCommand resetCommand(String loginName, String jwt, String code) {
        ResetPasswordCommand command = new ResetPasswordCommand();
        command.setLoginName(loginName);
        command.setJwt(jwt);
        command.setCode(code);
        return command;
    }
}
