/*
 * Shared string names and integer defaults. The value of each string is identical to its constant
 * name.
 */
package com.ms.unlock.util;

public class Constant {


    /**
     * As compile-time constants, these values are copied into the classes that use them, so
     * changing one means rebuilding every user.
     */
    public final static String GLOBAL_PREFERENCES = "GLOBAL_PREFERENCES";

    public static final String SCREEN_ON_OFF_KEY = "SCREEN_ON_OFF_KEY";

    public static final String LOCK_SCREEN_KEY = "LOCK_SCREEN_KEY";

    public static final String ALOW_UNLOCK_KEY = "ALOW_UNLOCK_KEY";

    public static final String SHOW_NOTIFYCATION_KEY = "SHOW_NOTIFYCATION_KEY";

    public static final String AUTO_START_ONBOOT_KEY = "AUTO_START_ONBOOT_KEY";

    public static final String TIME_LOCKSCREEN_KEY = "TIME_LOCKSCREEN_KEY";

    public static final String NOT_LOCK_WHEN_CALLING_KEY = "NOT_LOCK_WHEN_CALLING_KEY";

    public static final String AUTO_ONOFF_KEY = "AUTO_ONOFF_KEY";

    public static final String FIRST_TIME_USING = "FIRST_TIME_USING";

    public static final String SEEKBAR_KEY = "SEEKBAR_KEY";

    public static final String CALLING = "CALLING";

    public static final String POWER_STATUS = "POWER_STATUS";

    public static final String ON_SCREEN_TIMEOUT = "ON_SCREEN_TIMEOUT";

    public static final int SENSOR_DEFAULT = 5;

    /**
     * DEFAULT_OPTION equals OPTION_OFF, so a stored 0 reads the same whether it came from the
     * default or from an explicit off.
     */
    public static final int DEFAULT_OPTION = 0;
    public static final int OPTION_ON = 1;
    public static final int OPTION_OFF = 0;

    public static final int TIME_LOCKSCREEN_DEFAULT = 2;

}
