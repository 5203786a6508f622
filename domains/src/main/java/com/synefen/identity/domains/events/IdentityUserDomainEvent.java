/*
 * Carries an identity-user domain event made up of an action, a generic payload, the affected user
 * and, optionally, the login principal. The private constructor leaves create as the only way to
 * build one. The payload goes both to DomainEventAbstract and into a local field read by getData.
 * The password account passes a String description as the payload, with itself as the principal.
 */
package com.synefen.identity.domains.events;

import com.synefen.Infrastructures.events.DomainEventAbstract;
import com.synefen.identity.domains.entities.IdentityUserEntity;
import com.synefen.identity.domains.entities.PrincipalAbstract;
import com.synefen.identity.domains.enums.EventAction;

/**
 * 认证用户事件
 */
public class IdentityUserDomainEvent<T> extends DomainEventAbstract<T> {

    private final EventAction eventAction;
    private final T data;
    private final IdentityUserEntity identityUser;
    /**
     * May be null when an event concerns no specific principal; getPrincipal returns it as is.
     */
    private final PrincipalAbstract principal;

    /**
     * @param eventAction  事件操作
     * @param data         事件有效载荷
     * @param identityUser 认证用户
     * @param principal    登录身份（nullable）
     */
    private IdentityUserDomainEvent(final EventAction eventAction,
                                    final T data,
                                    final IdentityUserEntity identityUser,
                                    final PrincipalAbstract principal) {
        super(data);
        this.eventAction = eventAction;
        this.data = data;
        this.identityUser = identityUser;
        this.principal = principal;
    }

    /**
     * @param eventAction  事件操作
     * @param data         事件有效载荷
     * @param identityUser 认证用户
     * @param principal    登录身份
     * @return 认证用户事件
     */
    public static <T> IdentityUserDomainEvent<T> create(final EventAction eventAction,
                                                        final T data,
                                                        final IdentityUserEntity identityUser,
                                                        final PrincipalAbstract principal) {
        // T is inferred from the data argument, so a String message yields an
        // IdentityUserDomainEvent<String>.
        return new IdentityUserDomainEvent<>(eventAction, data, identityUser, principal);
    }

    public EventAction getEventAction() {
        return eventAction;
    }

    public T getData() {
        return data;
    }

    public IdentityUserEntity getIdentityUser() {
        return identityUser;
    }

    public PrincipalAbstract getPrincipal() {
        return principal;
    }
}
