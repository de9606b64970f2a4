/*
 * Runs one stored function or procedure over a supplied Connection. call() splits its array into
 * input values and Class markers, writes one '?' per argument, binds the inputs, registers the
 * markers as out parameters, then returns the out values converted to the marker types. Each
 * CallableStatement is closed after its call, but the connection stays open until close().
 */
package com.minedex.mpaas.query.oracle;

import com.minedex.mpaas.query.db.DatabaseAdapter;
import com.minedex.mpaas.query.util.TypeUtil;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通过CallableStatement调用函数或存储过程; 参数中的Class表示该类型的输出值.
 * FUNCTION: 第一个Class为返回值类型, 其余为输入参数, 结果为[返回值];
 * PROCEDURE: 按顺序调用, 结果为各输出参数的值.
 */
public class ProcedureExecutor {

    private Connection connection;

    public ProcedureExecutor(Connection connection) {
        this.connection = connection;
    }

    public List<Object> call(String type, String name, Object[] paramsOrResultType) throws SQLException {
        List<Object> args = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        Object returnType = null;
        if (paramsOrResultType != null) {
            for (Object p : paramsOrResultType) {
                // Only the first Class in a FUNCTION call becomes the return type; later Class
                // entries stay out parameters and still get a '?'.
                if (DatabaseAdapter.FUNCTION.equalsIgnoreCase(type) && p instanceof Class && returnType == null) {
                    returnType = p;
                    continue;
                }
                args.add(p);
                marks.append(marks.length() == 0 ? "?" : ",?");
            }
        }
        if (returnType != null) {
            // Moved to index 0 so it binds to the leading '?' of "{? = call ...}": FUNCTION f with
            // [String.class, "a", 1] gives "{? = call f(?,?)}", with the out parameter at 1,
            // inputs at 2 and 3, and result [String].
            args.add(0, returnType);
        }
        List<Object> result = new ArrayList<>();
        // With no return type, or with a null array, this is a plain call: PROCEDURE p with ["x",
        // Integer.class] gives "{call p(?,?)}" and one Integer result.
        String sql = (returnType == null ? "{call " : "{? = call ") + name + "(" + marks + ")}";
        try (CallableStatement cs = connection.prepareCall(sql)) {
            for (int i = 0; i < args.size(); i++) {
                Object p = args.get(i);
                if (p instanceof Class) {
                    cs.registerOutParameter(i + 1, sqlType((Class) p));
                } else {
                    cs.setObject(i + 1, p);
                }
            }
            cs.execute();
            for (int i = 0; i < args.size(); i++) {
                // Results follow argument order, so a function's return value comes first.
                if (args.get(i) instanceof Class) {
                    result.add(TypeUtil.convert(cs.getObject(i + 1), (Class) args.get(i)));
                }
            }
        }
        return result;
    }

    private int sqlType(Class clazz) {
        if (clazz == Integer.class || clazz == Long.class || clazz == Double.class
                || clazz == Float.class || clazz == BigDecimal.class) {
            return Types.NUMERIC;
        }
        if (Date.class.isAssignableFrom(clazz)) {
            return Types.TIMESTAMP;
        }
        // Any other class, including primitives such as int.class, is registered as VARCHAR.
        return Types.VARCHAR;
    }

    public void close() throws SQLException {
        connection.close();
    }
}
