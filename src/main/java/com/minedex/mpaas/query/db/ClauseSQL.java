/*
 * Carries the SQL fragment a dialect produces for one clause along with a type tag of PURE,
 * VARIABLE or NONE; the no-argument constructor picks VARIABLE.
 */
package com.minedex.mpaas.query.db;

public class ClauseSQL {
    public static String  PURE="PURE";
    public static String  VARIABLE="VARIABLE";
    public static String  NONE="NONE";
    private String type;
    private String sqlClause;
    private String  value;


    public ClauseSQL(){
        this.type=VARIABLE;

    }

    public ClauseSQL(String type){
        this.type=type;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSqlClause() {
        return sqlClause;
    }

    public void setSqlClause(String sqlClause) {
        this.sqlClause = sqlClause;
    }
}
