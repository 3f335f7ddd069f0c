package com.renverel.player;

/**
 * What NativeTray asks of the player application.
 */
public class PowerPlayerApp
{
    /**
     * True when running on Mac OS X.
     */
    public static boolean isMac()
    {
        return System.getProperty("os.name").startsWith("Mac");
    }
}
