package net.zallanor.utils;

import java.util.List;

public class ListUtil {

    /**
     * True for a null list as well as an empty one.
     */
    public static boolean isListEmpty(List<?> list) {
        // Null is checked first, so isEmpty is never called on null.
        return list == null || list.isEmpty();
    }
}
