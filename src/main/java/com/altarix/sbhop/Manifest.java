package com.altarix.sbhop;

/**
 * Holds the permission name this package declares for receiving cloud-to-device messages.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive system's Cloud to Device Messaging.
         */
        public final static String C2D_MESSAGE="com.altarix.sbhop.permission.C2D_MESSAGE";
    }
}
