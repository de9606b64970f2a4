/*
 * Default resource bundle that maps each SW- code to English text; ResourceBundle falls back to it
 * for any key a locale bundle lacks.
 */
package com.minedex.mpaas.log.messages;

import java.util.ListResourceBundle;

public class Messages extends ListResourceBundle {

    /**
     * Each row holds a key followed by its message; the keys must match MessageKeys.
     */
    static final Object[][] contents = {
            {"SW-180226", "No table name special please invoke .table to special a table"},
            {"SW-180227", "update must special where clause please check"},
            {"SW-180228", "pojo is not specialed please bind a pojo"},
            {"SW-180229", "forbid modify table without where clause"}
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }

}
