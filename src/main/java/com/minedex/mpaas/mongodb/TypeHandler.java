/*
 * Builds a MongoDB filter from the Clause list of a QueryInfo. The constructor tags clauses that
 * sit at group positions; convert2Bsons then cuts the list into ranges at group-end markers,
 * converts each range, and folds the results left to right with and or or. Within a range,
 * adjacent clauses that share a conjunction are combined first, and clause2Bson maps each operator
 * to a Filters call.
 */
package com.minedex.mpaas.mongodb;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.db.ConjunctionPosition;
import com.minedex.mpaas.query.model.QueryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.conversions.Bson;

import static com.mongodb.client.model.Filters.*;

public class TypeHandler {

    private List<Clause> clauseList;
    private QueryInfo queryInfo;

    public TypeHandler() {
    }

    /**
     * queryInfo must have non-null clauses and group positions; the tags set here are later cast
     * to Boolean during range conversion.
     */
    public TypeHandler(QueryInfo queryInfo) {
        this.queryInfo = queryInfo;
        clauseList = queryInfo.getClauses();
        preHandle();
    }


    /**
     * 设置clause 是否是分组结果
     */
    private void preHandle(){
        //首先设置默认值
        for(Clause c:clauseList){
            c.setTag(false);
        }

        List<ConjunctionPosition> conjunctionPositions = queryInfo.getGroupConIndex();
        for(ConjunctionPosition p:conjunctionPositions){
            // Markers pointing past the last clause are skipped.
            if(p.getArrayIndex()<clauseList.size()){
                clauseList.get(p.getArrayIndex()).setTag(true);
            }
        }
    }

    /**
     * Needs no instance state. Operators match exactly and case-sensitively. Pattern operators
     * quote the value, so a dot is literal, and ignore case: like finds a substring, ^ a prefix, $
     * a suffix, and not like accepts only values that do not contain it.
     */
    public Bson clause2Bson(Clause clause){
        String op = clause.getOp();
        String f = clause.getField();
        Object v = clause.getValue();
        Bson bs = null;
        if("=".equals(op)){
            bs = eq(f, v);
        }else if("!=".equals(op)){
            bs = ne(f, v);
        }else if("like".equals(op)){
            // The value must already be a String here, unlike the other pattern operators.
            bs = regex(f, Pattern.quote((String)v),"i");
        }else if(">".equals(op)){
            bs = gt(f,v);
        }else if(">=".equals(op)){
            bs = gte(f,v);
        }else if("<".equals(op)){
            bs = lt(f, v);
        }else if("<=".equals(op)){
            bs = lte(f, v);
        }else if("in".equals(op)){
            bs = in(f,clause.getValues());
        }else if("not in".equals(op)){
            bs = nin(f, clause.getValues());
        }else if("^".equals(op)){//开头是
            bs = regex(f,"^"+Pattern.quote(String.valueOf(v)),  "i");
        }else if("$".equals(op)){//结尾是
            bs = regex(f,Pattern.quote(String.valueOf(v))+"$",  "i");
        }else if("is null".equals(op)){
            // Matches documents where the field is absent or an empty string.
            bs = or(exists(f, false), eq(f, ""));
        }else if("is not null".equals(op)){
            bs =  exists(f);
        }else if("not like".equals(op)){
            bs = regex(f,"^(?!.*"+Pattern.quote(String.valueOf(v))+").*$",  "i");
        }else if("between".equals(op)){
            // between is not converted and yields no filter
        }else{
            throw new MpaasRuntimeException("not support operation:"+op);
        }

        return bs;
    }
    /**
     * 计算连接符index
     */
    private String calConjuction(int index){
        // Walks markers from last to first for the latest conjunction marker at or before index;
        // without one, the clause's own conjunction is used.
        List<ConjunctionPosition> groups = queryInfo.getGroupConIndex();
        for(int i=groups.size()-1;i>=0;i--){
            ConjunctionPosition c = groups.get(i);
            if(c.isConjunction() && c.getArrayIndex()<=index){
                return c.getConjunction();
            }
        }
        return clauseList.get(index).getConjunction();
    }
    private Bson convert2Bsons(int from, int end){
        // Converts the half-open range from to end; an empty list or an empty or invalid range
        // gives null.
        if(clauseList==null||clauseList.size()==0||end>clauseList.size()||from>=end){
            return null;
        }
        List<Clause> cls = null;
        if(from==0 && end==clauseList.size()){
            cls = clauseList;
        }else{
            cls = clauseList.subList(from,end);
        }

        List<Bson> tmp = new ArrayList<Bson>();
        String pre = cls.get(0).getConjunction();
        tmp.add(clause2Bson(cls.get(0)));
        Bson bs = null;
        Bson bs1 = null;
        int index = 0;
        for(int i=1;i<cls.size();i++){
            Clause c = cls.get(i);
            // A new run starts when the conjunction changes or the clause is tagged as a group
            // position. Example: a and, b and, c or, d or form runs a,b and c,d, giving
            // or(and(a,b), or(c,d)), because with no markers calConjuction(2) falls back to c's
            // or.
            if(c.getConjunction().equals(pre) && !(Boolean)c.getTag()){
                tmp.add(clause2Bson(c));
            }else{
                bs1 = tmp.size()==1?tmp.get(0):("and".equals(pre)?and(tmp):or(tmp));
              if(bs == null){
                    bs = bs1;
                }else{
                    // index is where the run being appended starts; adding from turns it into an
                    // index into the whole list.
                    String s = calConjuction(from + index);
                    bs = "and".equals(s)?and(bs, bs1):or(bs,bs1);
                }
                tmp = new ArrayList<Bson>();
                tmp.add(clause2Bson(c));
                index = i;
            }
            pre = c.getConjunction();
        }
        if(!tmp.isEmpty()){
            bs1 = tmp.size()==1?tmp.get(0):("and".equals(pre)?and(tmp):or(tmp));
            if(bs == null){
                bs = bs1;
            }else{
                String s = calConjuction(from + index);
                bs = "and".equals(s)?and(bs, bs1):or(bs,bs1);
            }
        }
        return bs;
    }

    public Bson convert2Bsons(){
        List<ConjunctionPosition> groups = queryInfo.getGroupConIndex();
        int size = groups.size();
        int begin = 0;
        int end = 0;
        Bson bs = null;
        Bson bs1 = null;
        boolean bok = false;
        // From each group-begin marker, scan to the next group-end marker or the last marker; the
        // range runs from where the previous one stopped (0 at first) to the end marker's index,
        // or to the list end.
        for(int i=0;i<size;i++){
            ConjunctionPosition g = groups.get(i);
            if(g.isGroupBegin()){
                for(int j=i+1;j<size;j++){
                    i = j;
                    ConjunctionPosition g1 = groups.get(j);
                    if(g1.isGroupEnd() || j==size-1){
                        end = g1.isGroupEnd()?g1.getArrayIndex():clauseList.size();
                        bs1 = convert2Bsons(begin, end);
                        if(bs == null){
                            bs = bs1;
                        }else{
                            String s = calConjuction(begin);
                            bs = "and".equals(s)?and(bs, bs1):or(bs,bs1);
                        }
                        begin = g1.getArrayIndex();
                        bok = (j==size-1) && end==clauseList.size();
                        break;
                    }
                }
            }
        }
        // Converts whatever the loop left over, or the whole list when there are no markers.
        // Example: begin marker at 0, end marker at 2, four clauses: clauses 0 and 1 form the
        // first range, then 2 and 3 are folded in using calConjuction(2).
        if(!bok){
            bs1 = convert2Bsons(begin, clauseList.size());
            if(bs == null){
                bs = bs1;
            }else{
                String s = calConjuction(begin);
                bs = "and".equals(s)?and(bs, bs1):or(bs,bs1);
            }
        }
        return bs;
    }
}
