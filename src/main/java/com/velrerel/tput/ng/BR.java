/*
 * Fixed ids for the bindable properties and variables; _all, as 0, stands for every property at
 * once in change notifications.
 */
package com.velrerel.tput.ng;

/**
 * Ids of the bindable properties and variables, as the data-binding compiler numbers them.
 * AppSettings and SettingsFragmentBindingImpl use them.
 */
public class BR {
    public static final int _all = 0;
    public static final int clickHandler = 1;
    public static final int dauIpv4 = 2;
    public static final int dauIpv6 = 3;
    public static final int dns = 4;
    public static final int logsCount = 5;
    public static final int settings = 6;
}
