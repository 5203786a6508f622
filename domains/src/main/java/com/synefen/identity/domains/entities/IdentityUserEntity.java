/*
 * Aggregate root for an authenticated user. It holds the identity fields and a set of login
 * principals, and routes password and user-name operations to its user-name/password principal.
 * create assigns a fresh short UUID. The principal set is cascaded and orphan-removed, so adding
 * to or removing from it is how principals are persisted or deleted. Binding Wechat replaces any
 * previous Wechat principal.
 */
package com.synefen.identity.domains.entities;

import com.synefen.Infrastructures.components.JsonProvider;
import com.synefen.Infrastructures.entities.IAggregate;
import com.synefen.Infrastructures.utils.UUIDUtil;
import com.synefen.identity.domains.components.PasswordEncoder;
import com.synefen.identity.domains.enums.AlgorithmType;
import com.synefen.identity.domains.exceptions.IdentityNotFoundException;
import com.synefen.identity.domains.exceptions.IdentityNotMatchedException;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 认证用户
 */
@Entity
@Table(name = "identity_user")
public class IdentityUserEntity implements IAggregate {

    @Id
    @Column(name = "id", length = 50)
    private String id;

    /**
     * Links this identity to the tenant-side user record; ToCOAuthSubjectPrincipalEntity.create
     * copies it when a third-party subject is linked to this user.
     */
    @Column(name = "tenant_user_id", length = 50)
    private String tenantUserId;

    @Column(name = "name", length = 50)
    private String name;

    @Column(name = "telephone", length = 50)
    private String telephone;

    @Column(name = "id_num", length = 50)
    private String idNum;

    /**
     * 身份证头像，由系统其他模块写入
     */
    @Column(name = "head_photo", length = 500)
    private String headPhoto;

    /**
     * 注册信息
     */
    @Column(name = "note", length = 2000)
    private String note;

    /**
     * 登录身份：用户名密码、微信
     */
    @OneToMany(mappedBy = "identityUser", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    private Set<PrincipalAbstract> principals = new HashSet<>();

    /**
     * 构造
     */
    protected IdentityUserEntity() {
    }

    /**
     * 创建认证用户
     *
     * @param tenantUserId 租户用户id
     * @param name         姓名
     * @param telephone    手机号
     * @param idNum        身份证号
     * @return 认证用户
     */
    public static IdentityUserEntity create(String tenantUserId, String name, String telephone, String idNum) {
        IdentityUserEntity identityUser = new IdentityUserEntity();
        // The id is generated here rather than by the database, so the entity has an id before it
        // is saved.
        identityUser.id = UUIDUtil.getShortUuid();
        identityUser.tenantUserId = tenantUserId;
        identityUser.name = name;
        identityUser.telephone = telephone;
        identityUser.idNum = idNum;
        return identityUser;
    }

    /**
     * 添加用户名密码登录身份
     */
    public void addUsernamePasswordPrincipal(String userName, String password, PasswordEncoder passwordEncoder) {
        // Each call adds another principal with its own short UUID; the algorithm is fixed to SM2
        // and only the encoded password is kept.
        this.principals.add(UserNamePasswordPrincipalEntity.create(this, UUIDUtil.getShortUuid(), userName,
                AlgorithmType.SM2, passwordEncoder.encode(AlgorithmType.SM2, password)));
    }

    /**
     * 记录注册信息
     */
    public void changeNote(String note) {
        this.note = note;
    }

    /**
     * 完善基本信息，登录名随手机号或身份证号变更
     */
    public void change(String name, String telephone, String idNum, boolean requiredPhoneAsLoginName) {
        this.name = name;
        this.telephone = telephone;
        this.idNum = idNum;
        // Null picks the first user-name/password principal. Its login name follows the new
        // telephone when requiredPhoneAsLoginName is true, and the new ID number otherwise. If no
        // such principal exists, only the three fields change.
        this.findUserNamePasswordPrincipal(null)
                .ifPresent(ii -> ii.changeUserName(requiredPhoneAsLoginName ? telephone : idNum));
    }

    /**
     * 修改密码
     */
    public void changePassword(String userName, PasswordEncoder passwordEncoder, String oldPassword, String newPassword, String confirmedPassword) {
        // A userName that matches no principal throws IdentityNotFoundException; otherwise the
        // old, new and confirmation passwords are passed on to that principal.
        this.findUserNamePasswordPrincipal(userName)
                .orElseThrow(IdentityNotFoundException::new)
                .changePassword(passwordEncoder, oldPassword, newPassword, confirmedPassword);
    }

    /**
     * 重置密码
     */
    public void resetPassword(String loginName, PasswordEncoder passwordEncoder, String newPassword, String confirmedPassword, boolean isAdminReset) {
        // Same lookup as changePassword, keyed by loginName; a missing principal throws
        // IdentityNotFoundException, and isAdminReset is forwarded unchanged.
        this.findUserNamePasswordPrincipal(loginName)
                .orElseThrow(IdentityNotFoundException::new)
                .resetPassword(passwordEncoder, newPassword, confirmedPassword, isAdminReset);
    }

    /**
     * 修改用户名，先校验密码
     */
    public void changeUserName(String userName, PasswordEncoder passwordEncoder, String password) {
        // The password is checked against the first user-name/password principal. A wrong password
        // and a missing principal both end in IdentityNotMatchedException.
        this.findUserNamePasswordPrincipal(null)
                .filter(ii -> passwordEncoder.isMatched(ii.getPassword(), password))
                .orElseThrow(IdentityNotMatchedException::new)
                .changeUserName(userName);
    }

    /**
     * 绑定微信，替换原有的微信登录身份
     */
    public void bindWechat(JsonProvider jsonProvider, String openId, String nicky, String unionId) {
        // Unbinding first keeps at most one Wechat principal per user; orphan removal deletes the
        // old row when the aggregate is saved.
        this.unbindWechat();
        this.principals.add(WechatPrincipalEntity.create(this, openId, nicky, unionId));
    }

    /**
     * 解绑微信
     */
    public void unbindWechat() {
        // Removing from the collection is enough, because orphan removal deletes the matching rows
        // on save.
        this.principals.removeIf(ii -> ii instanceof WechatPrincipalEntity);
    }

    /**
     * @param userName 用户名，为空时取任一用户名密码登录身份
     */
    private Optional<UserNamePasswordPrincipalEntity> findUserNamePasswordPrincipal(String userName) {
        // Returns the first match in the set's iteration order. Because principals is a HashSet,
        // when there are several user-name principals and userName is null, which one is chosen
        // does not follow insertion order.
        return this.principals.stream()
                .filter(ii -> ii instanceof UserNamePasswordPrincipalEntity)
                .map(ii -> (UserNamePasswordPrincipalEntity) ii)
                .filter(ii -> userName == null || userName.equals(ii.getUserName()))
                .findFirst();
    }

    public String getId() {
        return id;
    }

    public String getTenantUserId() {
        return tenantUserId;
    }

    public String getName() {
        return name;
    }

    public String getIdNum() {
        return idNum;
    }

    /**
     * Returns the live collection, not a copy, so a caller's changes go straight into the
     * persisted set.
     */
    public Set<PrincipalAbstract> getPrincipals() {
        return principals;
    }
}
