/*
 * Chinese messages for the zh_CN locale; only two codes are defined here, so the others resolve
 * from the parent Messages bundle.
 */
package com.minedex.mpaas.log.messages;

import java.util.ListResourceBundle;

public class Messages_zh_CN extends ListResourceBundle {

    static final Object [][] contents = {
            {"SW-180226", "没有指定表名,需要调用.table{0}"},
            {"SW-180227", "更新操作必须指定where条件,不支持无条件全表更新,如果需要全表更新请通过设置1=1条件进行操作"}
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
