/*
 * Factory methods turn a @Lookup or @Lookups into LookupInfo values whose target field defaults to
 * valueField and can be changed with setTo.
 */
package com.minedex.mpaas.query.lookup;

import com.minedex.mpaas.query.annotation.Lookup;
import com.minedex.mpaas.query.annotation.Lookups;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个值列表: 以pojoField的值匹配table.tableField, 取valueField赋给to字段(类上的注解默认赋给与valueField同名的字段)
 */
public class LookupInfo {
    private Lookup lookup;
    private String to;

    public static LookupInfo lookup(Lookup lookup) {
        LookupInfo info = new LookupInfo();
        info.lookup = lookup;
        // The target defaults to valueField, so @Lookup(valueField="name") fills the field "name"
        // unless setTo changes it.
        info.to = lookup.valueField();
        return info;
    }

    public static List<LookupInfo> lookups(Lookups lookups) {
        List<LookupInfo> result = new ArrayList<>();
        // One entry per annotation in array order, which is also the order in which LookupHandler
        // applies them.
        for (Lookup l : lookups.value()) {
            result.add(lookup(l));
        }
        return result;
    }

    public Lookup getLookup() {
        return lookup;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
