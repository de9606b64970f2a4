/*
 * Records one token found in a condition expression, which is either an and/or conjunction or a
 * parenthesis. Each token keeps a position, an array index and a hit flag. The constructor
 * classifies the token text: "(" becomes a group start, ")" a group end, and any other text a
 * conjunction.
 */
package com.minedex.mpaas.query.db;

public class ConjunctionPosition {


    public static final String  CONJUNCTION="CONJUNCTION";
    public static final String  LEFT="LEFT";
    public static final String  RIGHT="RIGHT";

    private int pos;
    private int arrayIndex;
    private String conjunction;
    /**
     * Starts false and changes only through setHit.
     */
    private boolean hit=false;

    private String type=CONJUNCTION;

    /**
     * Matching is exact, so a parenthesis with surrounding spaces stays a CONJUNCTION type.
     */
    public ConjunctionPosition(int pos,int arrayIndex, String conjunction){
        this.pos=pos;
        this.conjunction=conjunction;
        if ("(".equals(conjunction)){
            this.type=LEFT;
        }
        if (")".equals(conjunction)){
            this.type=RIGHT;
        }
        this.arrayIndex=arrayIndex;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getConjunction() {
        return conjunction;
    }

    public void setConjunction(String conjunction) {
        this.conjunction = conjunction;
    }

    public boolean isHit() {
        return hit;
    }

    public void setHit(boolean hit) {
        this.hit = hit;
    }

    public boolean isConjunction(){
        return CONJUNCTION.equals(this.type);
    }

    public boolean isGroup(){
        return LEFT.equals(this.type)||RIGHT.equals(this.type);
    }

    public boolean isGroupBegin(){
        return LEFT.equals(this.type);
    }

    public boolean isGroupEnd(){
        return RIGHT.equals(this.type);
    }

    public String getType() {
        return type;
    }

    /**
     * Setting type directly overrides the constructor's classification; isConjunction, isGroup,
     * isGroupBegin and isGroupEnd read only this field.
     */
    public void setType(String type) {
        this.type = type;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }
}
