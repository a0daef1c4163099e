/*
 * Declares int constants for a notify result, plus an IntDef annotation that lets Android lint
 * flag ints outside the listed set wherever that annotation is applied.
 */
package com.evlenor.ecloud.model;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotifyResultType {
    @NotifyReslutTypeChecker
    public static final int TOAST_SHOW = 1;
    public static final int TYPE_COUNT = 1;
    /**
     * SOURCE retention keeps the check for lint and the compiler only; nothing of it remains at
     * runtime.
     */
    @IntDef({TOAST_SHOW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotifyReslutTypeChecker{

    }
}
