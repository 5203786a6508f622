/*
 * Base of every login principal. It holds the id, owning user, status and timestamps, and buffers
 * domain events that Spring Data publishes when the principal is saved through a repository.
 * TABLE_PER_CLASS gives each subclass its own table with these columns repeated. Subclasses set
 * fields through the protected setters and queue events with recordEvent; getEvents hands out a
 * copy, and clearEvents empties the buffer after publication.
 */
package com.synefen.identity.domains.entities;

import com.synefen.Infrastructures.events.DomainEventAbstract;
import com.synefen.identity.domains.enums.PrincipalStatus;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.springframework.data.domain.AfterDomainEventPublication;
import org.springframework.data.domain.DomainEvents;

/**
 * 登录身份
 * 各登录方式保留各自的表，认证用户的一个集合同时持有各种登录身份
 */
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class PrincipalAbstract {

    @Id
    @Column(name = "id", length = 50)
    private String id;

    /**
     * Required owner and the owning side of IdentityUserEntity.principals, so this field, not the
     * set, writes identity_user_id.
     */
    @ManyToOne
    @JoinColumn(name = "identity_user_id", nullable = false)
    private IdentityUserEntity identityUser;

    /**
     * Stored as the enum ordinal, so reordering the PrincipalStatus constants changes the meaning
     * of existing rows.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "status", nullable = false)
    private PrincipalStatus status;

    /**
     * 最后登录时间
     */
    @Column(name = "last_login_time")
    private Timestamp lastLoginTime;

    /**
     * 最后修改时间
     */
    @Column(name = "last_updated_time")
    private Timestamp lastUpdatedTime;

    /**
     * 待发布的领域事件，保存时由仓库发布
     */
    @Transient
    private final List<Object> events = new ArrayList<>();

    /**
     * 记录登录时间
     */
    public void recordLastLoginTime() {
        // Takes the current instant; the change is persisted only when the principal is saved.
        this.lastLoginTime = Timestamp.from(Instant.now());
    }

    /**
     * 记录领域事件
     */
    protected void recordEvent(DomainEventAbstract<?> event) {
        this.events.add(event);
    }

    @DomainEvents
    protected Collection<Object> getEvents() {
        // A copy is returned, so clearing the buffer after publication does not empty the
        // collection handed to the publisher.
        return new ArrayList<>(this.events);
    }

    @AfterDomainEventPublication
    protected void clearEvents() {
        // Runs after publication so the same events are not published again on the next save.
        this.events.clear();
    }

    public String getId() {
        return id;
    }

    public IdentityUserEntity getIdentityUser() {
        return identityUser;
    }

    public PrincipalStatus getStatus() {
        return status;
    }

    protected void setId(final String id) {
        this.id = id;
    }

    protected void setIdentityUser(final IdentityUserEntity identityUser) {
        this.identityUser = identityUser;
    }

    protected void setStatus(final PrincipalStatus status) {
        this.status = status;
    }

    protected void setLastUpdatedTime(final Timestamp lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }
}
