/*
 * Distinct integer constants, 1 to 4, named after the screens or flows they identify.
 */
package com.galtatix.yidaobus.utils;

public class ActivityRequestCode {
    public static final int LoginDialogActivity = 1;
    public static final int LoginOutDialogActivity = 2;
    public static final int LoginFromMyScape = 3;
    public static final int WaitBus = 4;
}
