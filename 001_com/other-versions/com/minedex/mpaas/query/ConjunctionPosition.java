/*
 * Holds one token found in a query string: its position, its text (a conjunction word or a
 * parenthesis), a hit flag that starts false, and a type. The type is worked out from the text
 * when the object is built, and setType can change it later.
 */
package com.minedex.mpaas.query;

public class ConjunctionPosition {

    public static final String CONJUNCTION = "CONJUNCTION";
    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";

    /**
     * Field initializers run before this body, so type already holds CONJUNCTION here. Only an
     * exact "(" or ")" changes it. For example, (5, "AND") stays CONJUNCTION and (5, "(") becomes
     * LEFT.
     */
    public ConjunctionPosition(int pos, String conjunction) {
        this.pos = pos;
        this.conjunction = conjunction;
        if ("(".equals(conjunction)) {
            type = LEFT;
        }
        if (")".equals(conjunction)) {
            type = RIGHT;
        }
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

    //位置
    private int pos;
    //连词 or ( or )
    private String conjunction;
    //是否命中了，默认false
    private boolean hit = false;

    /**
     * Returns false for parentheses, since their type is LEFT or RIGHT.
     */
    public boolean isConjunction() {
        return CONJUNCTION.equals(type);
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    //CONJUNCTION、LEFT、RIGHT
    private String type = CONJUNCTION;
}
