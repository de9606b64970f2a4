/*
 * Spring REST endpoints under /test that drive the MpaasQueryFactory query builder. Each handler
 * starts a chain with buildQuery(), may add conditions or options such as eq, exclude, update,
 * table or fileName, and ends it with a do* call that runs the query. Only the delete handler also
 * goes through MpaasUserService.
 */
package com.minedex.mpaas.query.test;

import com.minedex.mpaas.common.http.Response;
import com.minedex.mpaas.query.MpaasQueryFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/test")
public class MpaasUserController {
    @Autowired
    private MpaasQueryFactory sw;

    @Autowired
    private MpaasUserService service;

    @RequestMapping(value = "/query", method = RequestMethod.GET)
    public Response queryMpaasUser() {
        // Asks for page 1 with size 10 of MpaasUser rows and wraps the result in an ok Response.
        return Response.ok().data(sw.buildQuery()
                .doPageQuery(1, 10, MpaasUser.class));
    }

    @RequestMapping(value = "/add", method = RequestMethod.POST)
    public Response addMpaasUser(@RequestBody MpaasUser item) {
        List<MpaasUser> us = new ArrayList<>();
        // Builds 100 users whose name and code are the same string, from i=0 giving "100" to i=99
        // giving "199".
        for (int i = 0; i < 100; i++) {
            MpaasUser u = new MpaasUser();
            u.setName(String.valueOf(100 + i));
            u.setCode(String.valueOf(100 + i));
            us.add(u);
        }
        // All 100 users go to the database in a single batch insert, and the response returns that
        // same list.
        sw.buildQuery().doBatchInsert(us);
        return Response.ok().data(us);
    }

    @RequestMapping(value = "/delete", method = RequestMethod.GET)
    public Response deleteMpaasUser(@RequestParam("rowId") String rowId) {
        // Deletes by rowId through the service, then runs a second delete for rows whose name
        // equals a fixed value.
        service.deleteMpaasUser(rowId);
        sw.buildQuery().eq("name", "张三").doDelete(MpaasUser.class);
        return Response.ok();

    }

    @RequestMapping(value = "/update", method = RequestMethod.POST)
    public Response updateMpaasUser(@RequestBody MpaasUser item) {
        // The posted item is the update source, with "name" passed to exclude first.
        sw.buildQuery().exclude("name").doUpdate(item);
        return Response.ok();
    }

    @RequestMapping(value="/export",method = RequestMethod.GET)
    public void export(HttpServletResponse response) {
        // Output is written to the servlet response, so the method returns nothing.
        sw.buildQuery().fileName("test.xlsx").doExport(response,MpaasUser.class);
    }
    @RequestMapping("update_by_pojo")
    public void update_by_pojo() {
        MpaasUser u = new MpaasUser();
        u.setId(1001L);
        sw.buildQuery().doUpdate(u);
    }

    @RequestMapping("update_fields")
    public void update_fields() {
        MpaasUser u = new MpaasUser();
        u.setName("lisi");
        u.setId(1001L);
        // Sets column name to "lisi" on table MPAAS_USER where id equals "1001", passed as a
        // string.
        sw.buildQuery().update("name","lisi").table("MPAAS_USER")
                .eq("id","1001")
                .doUpdate();
    }
}
