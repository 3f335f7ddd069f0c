/*
 * Stand-in for JDIC's system tray, which needs a native desktop tray and
 * is served by no registry: it keeps the icons it is given and shows none.
 */
package org.jdesktop.jdic.tray;

import java.util.ArrayList;
import java.util.List;

public class mpa
{
    private static final mpa defaultTray = new mpa();
    private final List icons = new ArrayList();

    /**
     * The one default tray.
     */
    public static mpa mpa()
    {
        return defaultTray;
    }

    public void mpa(mpb icon)
    {
        icons.add(icon);
    }

    public void mpb(mpb icon)
    {
        icons.remove(icon);
    }
}
