/*
 * Stand-in for the platform core's shared settings, filled by FCManager.init; the core is not part
 * of this project.
 */
package com.galtalix.platform.core.utils;

public class CommonData {
    public static boolean debug = false;
    public static String logurl;
}
