/*
 * Holds two shared string constants, the keys "award" and "activity".
 */
package com.ixvenor.EOP.module.events.contants;

public class EventsContants {

    public static final String INTENT_AWARD = "award";
    public static final String INTENT_ACTIVITY = "activity";

}
