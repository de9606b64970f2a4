/*
 * Spring service that hands each of its four operations straight to MpaasUserDAO and returns the
 * DAO's result unchanged. Among these, only deleteMpaasUser is called by the controller.
 */
package com.minedex.mpaas.query.test;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MpaasUserService {
    @Autowired
    private MpaasUserDAO swMpaasUserDao;
    public List<MpaasUser> queryMpaasUser() {
        return swMpaasUserDao.queryMpaasUser();
    }
    
    public void addMpaasUser(MpaasUser item) {
        swMpaasUserDao.addMpaasUser(item);
    }
    
    public void deleteMpaasUser(String rowId) {
        swMpaasUserDao.deleteMpaasUser(rowId);
    }
    public void updateMpaasUser(MpaasUser item) {
        swMpaasUserDao.updateMpaasUser(item);
    }
    
}
