package com.obvilix.ctmy;

public final class Manifest {
    public static final class permission {
        /**
         * Permission string built on the package name com.obvilix.ctmy; keep both in step.
         */
        public static final String JPUSH_MESSAGE="com.obvilix.ctmy.permission.JPUSH_MESSAGE";
    }
}
