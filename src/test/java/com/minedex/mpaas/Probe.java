/*
 * Registers, for tests that import it, a REST controller whose endpoints show what request filters
 * leave in MpaasSession. They report the current user, the creator stored for an inserted Staff
 * row, and a thrown business exception.
 */
package com.minedex.mpaas;

import com.minedex.mpaas.common.exception.MpaasBusinessException;
import com.minedex.mpaas.model.Staff;
import com.minedex.mpaas.query.MpaasQueryFactory;
import com.minedex.mpaas.query.session.MpaasSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/** Test endpoints that show what the filters put in the session. */
@TestConfiguration
public class Probe {
    @RestController
    static class ProbeController {
        @Autowired
        MpaasQueryFactory factory;

        @GetMapping("/probe/user")
        String user() {
            // SecurityFilterTest expects anonymous here when no uid header is sent.
            return MpaasSession.getCurrentUser();
        }

        @PostMapping("/probe/staff")
        String insert() {
            Staff s = new Staff("Zed", "IT", 30);
            // The row is read back by the key doInsert set, so createBy is what was stored from
            // the session user; s never sets it.
            factory.buildQuery().doInsert(s);
            return factory.buildQuery().eq("id", s.getId()).doQueryFirst(Staff.class).getCreateBy();
        }

        @GetMapping("/probe/business")
        String business() {
            throw new MpaasBusinessException("closed for today");
        }
    }
}
