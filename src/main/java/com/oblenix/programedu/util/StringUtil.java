/*
 * Treats a null collection the same as an empty one.
 */
package com.oblenix.programedu.util;

import java.util.Collection;

public class StringUtil {

    public static boolean isNullCollect(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
