/*
 * Runs prepared SQL through a MyBatis mapper for the query layer. Each call wraps the SQL text and
 * a name-to-value map of its parameters in a QueryWrapper, which the mapper's statements read.
 * Query rows are mapped onto the requested class, or read as a Long, then passed to a lookup step;
 * delete and update first insist on some condition.
 */
package com.minedex.mpaas.mybatis;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.log.messages.MessageKeys;
import com.minedex.mpaas.mybatis.mapper.SWordMybatisMapper;
import com.minedex.mpaas.pojo.PojoCache;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.db.DefaultDatabaseAdapter;
import com.minedex.mpaas.query.db.Parameter;
import com.minedex.mpaas.query.lookup.LookupHandler;
import com.minedex.mpaas.query.model.QueryInfo;
import com.minedex.mpaas.query.util.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MybatisDatabaseAdapter extends DefaultDatabaseAdapter {

    @Autowired(required = false)
    private SWordMybatisMapper sWordMapper;

    @Autowired
    private SWordLogger logger;

    @Override
    public <T> List<T> executeQuery(QueryInfo queryInfo, String sql, List<Parameter> params, Class<T> result) {
        QueryWrapper wrapper = wrapper(sql, params);
        List<Map<String, Object>> rows = sWordMapper.query(wrapper);
        List<T> items = new ArrayList<>();
        log("executeQuery", sql, params);
        // Any failure while mapping, whether reflective or from conversion, is rethrown wrapped in
        // MpaasRuntimeException.
        try {
            PojoMeta meta = PojoCache.cache().get(result.getName(), result);
            for(Map<String, Object> row:rows) {
                T r = null;
                // For a Long result each row yields the last column value iterated, parsed from
                // its string form; a null value there fails and is rethrown wrapped.
                if("java.lang.Long".equals(result.getName())){
                    for (String c : row.keySet()) {
                        r = (T) Long.valueOf(row.get(c).toString());
                    }
                }else {
                    // Needs an accessible no-argument constructor; columns without a matching
                    // PojoField are ignored and the rest are converted to the field's type.
                    r = (T)Class.forName(result.getName()).newInstance();

                    for (String c : row.keySet()) {
                        PojoField field = meta.findPojoField(c);
                        if (field != null)
                            field.setValue(r, TypeUtil.convert(row.get(c), field.getField().getType()));
                    }
                }
                items.add(r);
            }
        }catch (Exception e){
            throw new MpaasRuntimeException(e);
        }
        if(result !=null  && !"java.lang.Long".equals(result.getName())){
            items = lookupHandle(queryInfo, items);
        }
        return items;
    }

    /**
     * Returns the list it was given, so any effect of the lookup lands on those objects.
     */
    private  <T> List<T> lookupHandle(QueryInfo info,List<T> data){
        LookupHandler handler = new LookupHandler<>(info.getPojoMeta(),data,info.getDbAdapter());
        handler.execute();
        return data;
    }

    @Override
    public List<Map<String, Object>> executeQueryAsList(QueryInfo queryInfo,String sql, List<Parameter> params) {
        log("executeQueryAsList", sql, params);
        return sWordMapper.query(wrapper(sql, params));
    }

    @Override
    public int executeDelete(QueryInfo queryInfo, String sql, List<Parameter> params) {
        log("executeDelete", sql, params);
        // Runs after logging and before the mapper, so a rejected statement is logged but never
        // executed.
        validateWhere(queryInfo, params);
        return sWordMapper.delete(wrapper(sql, params));
    }

    @Override
    public int executeUpdate(QueryInfo queryInfo, String sql, List<Parameter> params) {
        log("executeUpdate", sql, params);
        validateWhere(queryInfo, params);
        return sWordMapper.update(wrapper(sql, params));
    }

    @Override
    public Object executeInsert(QueryInfo queryInfo, String sql, List<Parameter> params, String... keyColumns) {
        log("executeInsert", sql, params);
        QueryWrapper wrapper = wrapper(sql, params);
        // keyColumns is not used; the result is whatever id the mapper's insert leaves on the
        // wrapper.
        sWordMapper.insert(wrapper);
        return wrapper.getId();
    }


    /**
     * Shared by delete and update, both failing with DELETE_NO_WHERE. With no parameters only a
     * clause list whose first operator is in passes; otherwise some parameter must be non-null, so
     * [id=null] fails and [id=null, name=x] passes.
     */
    private void validateWhere(QueryInfo queryInfo, List<Parameter> params){
        if(params==null || params.size()==0) {
            List<Clause> clauses = queryInfo.getClauses();
            if(clauses ==null || clauses.size()==0 || !"in".equals(clauses.get(0).getOp())){
                throw MpaasRuntimeException.fromCode(MessageKeys.DELETE_NO_WHERE);
            }
            // an "in" clause without bound parameters is accepted
            return;
        }
        boolean bok = true;
        for(Parameter p:params){
            if(p.getValue()!=null){
                bok = false;
                break;
            }
        }
        if(bok){
            throw MpaasRuntimeException.fromCode(MessageKeys.DELETE_NO_WHERE);
        }
    }

    /**
     * A null list gives an empty map; a repeated name keeps its last value.
     */
    private QueryWrapper wrapper(String sql ,List<Parameter> params){
        QueryWrapper wrapper = new QueryWrapper();
        wrapper.setSql(sql);
        Map<String,Object> data = new HashMap<>();
        if(params!=null)
            for(Parameter p:params){
                data.put(p.getName(),p.getValue());
            }
        wrapper.setParams(data);
        return wrapper;
    }

    private void log( String action, String sql, List<Parameter> parameters){
        logger.debug(action+" sql==>%s", sql);
        if(parameters!=null) {
            logger.debug("params:");
            for (Parameter p : parameters) {
                logger.debug("%s ==> %s", p.getName(), p.getValue());
            }
        }
    }


    @Override
    public Boolean isSqlDatabase() {
        return true;
    }

    @Override
    public String varformat() {
        // Placeholder format; #{params.name} resolves against the params map that wrapper() puts
        // on the QueryWrapper.
        return "#{params.%s}";
    }
}
