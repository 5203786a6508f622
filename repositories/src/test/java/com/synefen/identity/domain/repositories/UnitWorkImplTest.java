/*
 * Checks UnitWorkImpl's transaction handling by saving subjects through
 * ToCOAuthSubjectPrincipalRepository and writing identity_toc_subject with raw SQL, then counting
 * rows by open_id. executeTran commits when the runnable returns. When the runnable throws, it
 * rolls back repository and JdbcTemplate writes alike and passes the exception on. A key clash
 * becomes ConflictTenantException, and executeNewTran commits on its own inside an outer
 * transaction that fails.
 */
package com.synefen.identity.domain.repositories;

import com.synefen.Infrastructures.exceptions.ConflictTenantException;
import com.synefen.identity.domains.entities.ToCOAuthSubjectPrincipalEntity;
import com.synefen.identity.domains.enums.COAuthType;
import com.synefen.identity.domains.repositories.ToCOAuthSubjectPrincipalRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class UnitWorkImplTest {
    @Autowired
    private UnitWorkImpl unitWork;
    @Autowired
    private ToCOAuthSubjectPrincipalRepository repository;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void executeTranCommitsOrRollsBack() {
        unitWork.executeTran(() -> save("committed"));
        assertEquals(1, count("committed"));

        assertThrows(IllegalStateException.class, () -> unitWork.executeTran(() -> {
            save("rolledBack");
            // Its open_id is also rolledBack, so the count of 0 covers this raw insert as well.
            jdbcTemplate.update("insert into identity_toc_subject (id, coauth_type, open_id) values ('x-rolledBack', 0, 'rolledBack')");
            throw new IllegalStateException("失败");
        }));
        assertEquals(0, count("rolledBack"));
    }

    @Test
    void uniqueKeyClashIsConflictAndRolledBack() {
        // Committed outside any transaction, so it stays when the block below rolls back.
        jdbcTemplate.update("insert into identity_toc_subject (id, coauth_type, open_id) values ('clash', 0, 'first')");
        assertThrows(ConflictTenantException.class, () -> unitWork.executeTran(() -> {
            jdbcTemplate.update("insert into identity_toc_subject (id, coauth_type, open_id) values ('other', 0, 'other')");
            // Same id as the row above with a new open_id, so the clash is on the id.
            jdbcTemplate.update("insert into identity_toc_subject (id, coauth_type, open_id) values ('clash', 0, 'second')");
        }));
        assertEquals(0, count("other"));
    }

    @Test
    void executeNewTranCommitsOnItsOwn() {
        assertThrows(IllegalStateException.class, () -> unitWork.executeTran(() -> {
            save("outer");
            // Commits while still inside the outer transaction, and the outer failure doesn't undo
            // it.
            unitWork.executeNewTran(() -> save("inner"));
            throw new IllegalStateException("失败");
        }));
        assertEquals(1, count("inner"));
        assertEquals(0, count("outer"));
    }

    private void save(String openId) {
        repository.save(ToCOAuthSubjectPrincipalEntity.create(COAuthType.WechatCgi, "id-" + openId, openId, null, null, null, null));
    }

    private int count(String openId) {
        return jdbcTemplate.queryForObject("select count(*) from identity_toc_subject where open_id=?", Integer.class, openId);
    }
}
