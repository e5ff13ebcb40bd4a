/*
 * Exposes one custom permission name as a constant for code references.
 */
package com.pelsazo.yingdan;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String yingdan="getui.permission.GetuiService.com.pelsazo.yingdan";
    }
}
