/*
 * Sample DAO for the query API: each method builds a fresh query from MpaasQueryFactory and runs a
 * single list, insert, delete or update on MpaasUser.
 */
package com.minedex.mpaas.query.test;

import com.minedex.mpaas.query.MpaasQueryFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class MpaasUserDAO {
    @Autowired
    private MpaasQueryFactory sw;

    public List<MpaasUser> queryMpaasUser() {
        return sw.buildQuery().doQuery(MpaasUser.class);
    }

    public void addMpaasUser(MpaasUser item) {
        sw.buildQuery().doInsert(item);
    }

    /**
     * @param rowId 查询结果中加密的rowId
     */
    public void deleteMpaasUser(String rowId) {
        // rowid names the key field "id" and passes the given value before doDelete runs.
        sw.buildQuery().rowid("id", rowId).doDelete(MpaasUser.class);
    }

    public void updateMpaasUser(MpaasUser item) {
        sw.buildQuery().doUpdate(item);
    }
}
