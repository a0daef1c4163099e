/*
 * Holds permission names as string constants in the nested permission class, for use in code. Five
 * names use the app's own prefix; the flashlight one is a standard platform permission.
 */
package com.ixvenor.EOP.Test;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.example.EOP.permission.MIPUSH_RECEIVE";
        public static final String DELETE_MESSAGES = "com.example.EOP.permission.DELETE_MESSAGES";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
        public static final String READ_ATTACHMENT = "com.example.EOP.permission.READ_ATTACHMENT";
        public static final String REMOTE_CONTROL = "com.example.EOP.permission.REMOTE_CONTROL";
        public static final String READ_MESSAGES = "com.example.EOP.permission.READ_MESSAGES";
    }
}
