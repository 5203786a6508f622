/*
 * Models a username-and-password login account as a persisted aggregate. It holds the encoded
 * password, the algorithm that produced it, and timestamps for login failures and password
 * changes. The create factory builds an active account. changePassword and resetPassword re-encode
 * the password through the supplied PasswordEncoder under SM2, clear the failure count and record
 * a CHANGED_PWD event. loginFailAddCount, isLock and getLockRemainingTime share loginFailCount and
 * loginFailTime to form a lockout window, and getUpdatePasswordType reads updatePasswordTime to
 * decide whether a change reminder applies.
 */
package com.synefen.identity.domains.entities;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.synefen.Infrastructures.entities.IAggregate;
import com.synefen.Infrastructures.exceptions.ArgumentTenantException;
import com.synefen.Infrastructures.exceptions.BadTenantException;
import com.synefen.api.interfaces.enums.UpdatePasswordType;
import com.synefen.identity.domains.components.PasswordEncoder;
import com.synefen.identity.domains.enums.AlgorithmType;
import com.synefen.identity.domains.enums.EventAction;
import com.synefen.identity.domains.enums.PrincipalStatus;
import com.synefen.identity.domains.events.IdentityUserDomainEvent;
import com.synefen.identity.domains.exceptions.IdentityNotMatchedException;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.commons.lang3.StringUtils;

/**
 * 登录账号
 */
@Entity
@Table(name = "identity_userpassword",
        uniqueConstraints = {
                @UniqueConstraint(name = "identity_username_password_username", columnNames = "user_name")
        })
public class UserNamePasswordPrincipalEntity extends PrincipalAbstract implements IAggregate {

    // Unique across rows through the identity_username_password_username constraint, so a
    // duplicate name fails when persisted, not in changeUserName.
    @Column(name = "user_name", nullable = false, length = 50)
    private String userName;

    @Column(name = "password", nullable = false, length = 200)
    private String password;

    // Stored as the enum ordinal, so reordering the AlgorithmType constants would change how
    // existing rows are read.
    @Enumerated(EnumType.ORDINAL)
    @Column(nullable = false, name = "algorithm_type")
    private AlgorithmType algorithmType;

    /**
     * 更改密码时间
     */
    @Column(name = "update_password_time")
    private Date updatePasswordTime;

    /**
     * 登录失败次数
     */
    @Column(name = "login_fail_count")
    private Integer loginFailCount;

    /**
     * 登录失败时间
     */
    @Column(name = "login_fail_time")
    private Date loginFailTime;

    /**
     * 构造
     */
    protected UserNamePasswordPrincipalEntity() {
    }

    /**
     * 创建登陆账号实体
     *
     * @param identityUser  认证用户
     * @param id            账号ID
     * @param userName      用户名
     * @param algorithmType 密码加密算法
     * @param password      密码
     * @return 登陆账号实体
     */
    public static UserNamePasswordPrincipalEntity create(IdentityUserEntity identityUser,
                                                         String id,
                                                         final String userName,
                                                         final AlgorithmType algorithmType,
                                                         final String password) {
        // The password is stored exactly as passed. Unlike changePassword and resetPassword, no
        // encoding happens here and no event is recorded.
        UserNamePasswordPrincipalEntity account = new UserNamePasswordPrincipalEntity();
        account.setIdentityUser(identityUser);
        account.setUserName(userName);
        account.setPassword(password);
        account.setId(id);
        account.setAlgorithmType(algorithmType);
        account.setStatus(PrincipalStatus.ACTIVATE);
        return account;
    }

    /**
     * 修改密码
     *
     * @param passwordEncoder  密码加密机
     * @param oldPassword      原密码
     * @param newPassword      新密码
     * @param confirmPassword  确认密码
     */
    public void changePassword(PasswordEncoder passwordEncoder,
                               String oldPassword,
                               String newPassword,
                               String confirmPassword){
        // The stored value is checked against the old password before anything changes, so a wrong
        // old password leaves the account untouched, including its failure count.
        if(!passwordEncoder.isMatched(this.getPassword(), oldPassword)) {
            throw new IdentityNotMatchedException();
        }
        // StringUtils.equals treats two nulls as equal, so null new and confirm passwords both
        // pass this check.
        if(!StringUtils.equals(newPassword,confirmPassword)){
            throw new BadTenantException("新密码与确认密码不一致!");
        }
        // The algorithm must be set before encoding because encode reads it back through
        // getAlgorithmType. Any account, including an Inherit one, moves to SM2 here.
        this.setAlgorithmType(AlgorithmType.SM2);
        this.setPassword(passwordEncoder.encode(this.getAlgorithmType(), newPassword));
        // Zeroing the failure count also ends any lock, since isLock needs a count of at least 5.
        this.loginFailClearCount();
        this.setUpdatePasswordTime(new Date());
        this.recordEvent(IdentityUserDomainEvent.create(EventAction.CHANGED_PWD,"更改密码",getIdentityUser(),this));
    }

    /**
     * 修改用户名
     *
     * @param userName  用户名
     */
    public void changeUserName(final String userName){
        // hasLength rejects null and empty strings but accepts a whitespace-only name such as a
        // single space.
        if(org.springframework.util.StringUtils.hasLength(userName)){
          this.setUserName(userName);
          this.setLastUpdatedTime(Timestamp.from(Instant.now()));
        }else{
            throw new ArgumentTenantException("用户名不能为空");
        }
    }

    /**
     * 重置密码
     *
     * @param passwordEncoder  密码加密机
     * @param newPassword      新密码
     * @param confirmPassword  确认密码
     * @param isAdminReset     是否管理发起的重置密码
     */
    public void resetPassword(PasswordEncoder passwordEncoder,String newPassword,String confirmPassword, boolean isAdminReset){
        // There is no old-password check here, unlike in changePassword.
        if(!StringUtils.equals(newPassword,confirmPassword)){
            throw new BadTenantException("新密码与确认密码不一致!");
        }
        this.setAlgorithmType(AlgorithmType.SM2);
        this.setPassword(passwordEncoder.encode(this.getAlgorithmType(), newPassword));
        this.loginFailClearCount();
        // An admin reset nulls updatePasswordTime, so getUpdatePasswordType then reports
        // NO_UPDATE. A self reset stamps the current time instead.
        if(isAdminReset) {
            this.setUpdatePasswordTime(null);
        }else {
            this.setUpdatePasswordTime(new Date());
        }
        this.recordEvent(IdentityUserDomainEvent.create(EventAction.CHANGED_PWD,"更改密码",getIdentityUser(),this));
    }

    /**
     * 登录失败累加错误次数
     */
    public int loginFailAddCount(){
        // Failures count consecutively only while each comes less than 5 whole minutes after the
        // previous one; otherwise the count restarts at 1. For example, a count of 3 with the last
        // failure 2 minutes ago gives 4, but 7 minutes ago gives 1. A null count or time also
        // starts at 1.
        Date now = new Date();
        int count = 0;
        if(this.getLoginFailCount() != null && this.getLoginFailTime()!= null) {
            if(DateUtil.between(this.getLoginFailTime(), now, DateUnit.MINUTE) < 5L){
                count = this.getLoginFailCount();
            }
        }
        count++;
        this.setLoginFailCount(count);
        this.setLoginFailTime(now);
        return count;
    }

    /**
     * 登录失败累加错误次数(清零)
     */
    public void loginFailClearCount(){
        // Only the count is cleared and loginFailTime stays; the next failure yields 1 either way,
        // since 0 + 1 equals a restart.
        this.setLoginFailCount(0);
    }

    /**
     * 用户禁用
     * 规则:
     *    1.登录错误次数>=5次
     *    2.登录错误时间在30分钟内
     * 返回 true禁用 false不禁用
     */
    public boolean isLock(){
        // The account is locked when at least 5 failures are recorded and the last came less than
        // 30 minutes ago. A null count or time means unlocked.
        if(this.getLoginFailCount() != null && this.getLoginFailCount() >= 5){
            if(this.getLoginFailTime()!= null) {
               return DateUtil.between(this.getLoginFailTime(), new Date(), DateUnit.MINUTE) < 30L;
            }
        }
        return false;
    }

    /**
     * 返回锁定剩余时间(分钟)
     *
     * @return 锁定剩余时间(分钟)
     */
    public long getLockRemainingTime(){
        if(isLock()){
            // For example, a last failure 12 minutes ago gives 30 - 12 = 18. Because isLock
            // requires under 30 minutes elapsed, a locked account returns between 1 and 30.
            return 30L - DateUtil.between(this.getLoginFailTime(), new Date(), DateUnit.MINUTE);
        }else{
            return 0L;
        }
    }

    /**
     * 获得密码提示类型
     *
     * @return  密码提示类型
     */
    public UpdatePasswordType getUpdatePasswordType(){
        if(this.getUpdatePasswordTime()==null){
            return UpdatePasswordType.NO_UPDATE;
        }
        // 提示修改密码3个月内
        if(DateUtil.between(this.getUpdatePasswordTime(), new Date(),DateUnit.DAY)>= 90L){
            return UpdatePasswordType.EXCEED_TIME;
        }
        return UpdatePasswordType.NO_TIPS;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public AlgorithmType getAlgorithmType() {
        return algorithmType;
    }

    public Date getUpdatePasswordTime() {
        return updatePasswordTime;
    }

    public Integer getLoginFailCount() {
        return loginFailCount;
    }

    public Date getLoginFailTime() {
        return loginFailTime;
    }

    protected void setUserName(final String userName) {
        this.userName = userName;
    }

    protected void setPassword(final String password) {
        this.password = password;
    }

    protected void setAlgorithmType(final AlgorithmType algorithmType) {
        this.algorithmType = algorithmType;
    }

    protected void setUpdatePasswordTime(final Date updatePasswordTime) {
        this.updatePasswordTime = updatePasswordTime;
    }

    protected void setLoginFailCount(final Integer loginFailCount) {
        this.loginFailCount = loginFailCount;
    }

    protected void setLoginFailTime(final Date loginFailTime) {
        this.loginFailTime = loginFailTime;
    }
}
