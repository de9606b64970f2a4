/*
 * Rewrites query text so that each view name in the map is replaced by its registered SQL as a
 * subquery, handling one map entry at a time.
 */
package com.minedex.mpaas.query.util;

import com.minedex.mpaas.query.annotation.SQL;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLUtil {

    /**
     * 将sql中引用的视图名替换为@SQL注册的语句: from view -> from (sql) view
     */
    public static String replaceWithQuerySQL(String sql, Map<String, SQL> sqlQuerys) {
        if (sql == null || sqlQuerys == null) {
            return sql;
        }
        for (Map.Entry<String, SQL> e : sqlQuerys.entrySet()) {
            // Whole-name match that ignores case. A name preceded by a word character, a dot or an
            // opening parenthesis is left alone, and so is one followed by a word character or a
            // dot. For key v, the text from V where v.id=1 becomes from (S) v where v.id=1, with S
            // as the registered SQL.
            Pattern p = Pattern.compile("(?i)(?<![\\w.(])" + Pattern.quote(e.getKey()) + "(?![\\w.])");
            // quoteReplacement keeps any dollar sign or backslash in the SQL text literal instead
            // of treating it as a group reference.
            sql = p.matcher(sql).replaceAll(Matcher.quoteReplacement("(" + e.getValue().sql() + ") " + e.getKey()));
        }
        return sql;
    }
}
