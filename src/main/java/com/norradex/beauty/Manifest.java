/*
 * Holds the name of a custom location-service permission as a string constant for code to
 * reference.
 */
package com.norradex.beauty;

public final class Manifest {
    public static final class permission {
        /**
         * 百度定位需要的权限
         */
        public static final String BAIDU_LOCATION_SERVICE =
                "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
