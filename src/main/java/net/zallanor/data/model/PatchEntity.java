/*
 * One diff_match_patch patch as read in from JSON. It gives where the patch starts, and how long
 * it is, in the source text (start1, length1) and the target text (start2, length2). It also holds
 * the ordered diffs that turn one span into the other. There are no setters or constructor, so the
 * values come only from whatever reads the object in.
 */
package net.zallanor.data.model;

import java.util.List;

/**
 * One patch of a patch list, as diff_match_patch makes it.
 */
public class PatchEntity {

    private int start1;
    private int start2;
    private int length1;
    private int length2;
    /**
     * Applied in order: EQUAL text is context, INSERT text is added and DELETE text is removed.
     */
    private List<DiffBean> diffs;

    public int getStart1() {
        return start1;
    }

    public int getStart2() {
        return start2;
    }

    public int getLength1() {
        return length1;
    }

    public int getLength2() {
        return length2;
    }

    public List<DiffBean> getDiffs() {
        return diffs;
    }

    public static class DiffBean {
        /**
         * EQUAL, INSERT or DELETE.
         */
        private String operation;
        /**
         * The characters this diff keeps, inserts or deletes.
         */
        private String text;

        public String getOperation() {
            return operation;
        }

        public String getText() {
            return text;
        }
    }
}
