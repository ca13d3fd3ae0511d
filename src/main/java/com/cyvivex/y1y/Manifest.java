/*
 * Exposes two custom permission name strings as constants grouped under the nested permission
 * class.
 */
package com.cyvivex.y1y;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cyvivex.y1y.permission.JPUSH_MESSAGE";
        public static final String integrate = "getui.permission.GetuiService.com.HBuilder.integrate";
    }
}
