/*
 * The eight system column kinds that @SystemColumn can name.
 */
package com.minedex.mpaas.query.annotation;

public enum SystemColumnType {
    CREATE_BY, CREATE_ON, LASTUPDATE_BY, LASTUPDATE_ON, OBJECT_VERSION, OWNER, TENANT, STATE
}
