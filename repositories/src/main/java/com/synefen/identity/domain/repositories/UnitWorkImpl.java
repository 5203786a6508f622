/*
 * Coordinates JPA transactions behind the UnitWork interface, using a Spring
 * PlatformTransactionManager and a shared EntityManager. beginTransaction hands out a random id,
 * and a per-thread map ties the id of the outermost open call to its TransactionStatus. commit and
 * rollback look the id up, remove it, and act only when a status was found, so nested begin/commit
 * pairs do nothing inside the outer transaction. executeTran wraps a Runnable in that
 * begin/commit/rollback sequence, while executeNewTran runs it in a separate REQUIRES_NEW
 * transaction. The detach methods drop entities from the persistence context.
 */
package com.synefen.identity.domain.repositories;

import com.synefen.Infrastructures.UnitWork;
import com.synefen.Infrastructures.entities.IAggregate;
import com.synefen.Infrastructures.exceptions.ConflictTenantException;
import com.synefen.Infrastructures.exceptions.TenantExceptionAbstract;
import com.synefen.identity.domains.exceptions.IdentityExceptionConverter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Component
public class UnitWorkImpl implements UnitWork {
    private final EntityManager entityManager;
    private final PlatformTransactionManager transactionManager;
    /**
     * Static, so every instance shares it; each thread gets its own map from transaction id to
     * status, null until that thread first begins a transaction.
     */
    private static ThreadLocal<Map<String, TransactionStatus>> transactionStatusHolder = new ThreadLocal<>();
    private final DefaultTransactionDefinition propagationRequired;

    public UnitWorkImpl(EntityManager entityManager,
                        PlatformTransactionManager transactionManager) {
        this.propagationRequired= new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED);
        this.entityManager = entityManager;
        this.transactionManager = transactionManager;
        // Spring measures this timeout in seconds.
        this.propagationRequired.setTimeout(3000);
    }

    @Override
    public String beginTransaction() {
        return generateTranId();
    }

    @Override
    public void commit(String tid) {

        TransactionStatus status = this.getTranStatus(tid);

        if (status != null)
            this.transactionManager.commit(status);
    }

    @Override
    public void detachAll() {
        entityManager.clear();
    }


    @Override
    public void rollback(String tid) {
        TransactionStatus status = this.getTranStatus(tid);
        if (status != null) {
            this.transactionManager.rollback(status);
        }
    }

    public void executeNewTran( Runnable runnable){
        TransactionStatus status = null;

        Boolean hasCommitted = false;

        try {
            // Suspends any transaction already bound to the thread, so the work done here commits
            // or rolls back on its own.
            status = this.transactionManager.getTransaction(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW));

            runnable.run();

            // Flushing inside the try makes pending SQL fail here, where the catch can still roll
            // back.
            entityManager.flush();

            // Set before commit so that an exception thrown by commit itself is not followed by a
            // rollback of the same status.
            hasCommitted = true;

            this.transactionManager.commit(status);

        } catch (Exception ex) {
            if (!hasCommitted  && status != null)
                this.transactionManager.rollback(status);

            throw  ex;
        }
    }

    @Override
    public void detach(IAggregate aggregate){
        entityManager.detach(aggregate);
    }

    @Override
    public <T extends IAggregate> void detachAll(Collection<T> aggregates){
        if(aggregates!=null){
            aggregates.forEach(ii->{
                entityManager.detach(ii);
            });
        }
    }

    public void executeTran(Runnable runnable) {
        String tranId = null;

        Boolean hasCommitted = false;

        try {
            tranId = this.beginTransaction();

            runnable.run();

            hasCommitted = true;

            this.commit(tranId);

        } catch (Exception ex) {
            if (!hasCommitted)
                this.rollback(tranId);

            // Failures are translated with IdentityExceptionConverter; a conflict result is
            // replaced by a new ConflictTenantException with a fixed username-already-exists
            // message, and anything else is rethrown unchanged.
            TenantExceptionAbstract tenantException= IdentityExceptionConverter.cast(ex);

            if(tenantException instanceof ConflictTenantException){
                throw new ConflictTenantException("用户名已经存在!");
            }

            throw ex;
        }
    }


    /**
     * Only the outermost call on a thread opens a real transaction; nested calls get an id with no status.
     */
    private String generateTranId() {
        String uuId = UUID.randomUUID().toString();

        Map<String, TransactionStatus> transactionStatusMap = transactionStatusHolder.get();
        if (transactionStatusMap == null)
            transactionStatusMap = new HashMap<>();

        if (transactionStatusMap.size() == 0)
            transactionStatusMap.put(uuId, transactionManager.getTransaction(propagationRequired));

        transactionStatusHolder.set(transactionStatusMap);

        return uuId;
    }

    /**
     * Example: an outer begin returns A and stores {A: status}, and a nested begin returns B
     * without storing it. commit(B) finds no entry and returns null. commit(A) returns A's status
     * and empties the map, so the next begin opens a fresh transaction. A second lookup of the
     * same id returns null.
     */
    private TransactionStatus getTranStatus(String tranId) {
        Map<String, TransactionStatus> transactionStatusMap = transactionStatusHolder.get();

        if (transactionStatusMap != null && transactionStatusMap.size() != 0) {
            TransactionStatus status = transactionStatusMap.get(tranId);
            transactionStatusMap.remove(tranId);
            transactionStatusHolder.set(transactionStatusMap);
            return status;
        }

        return null;
    }
}
