/*
 * Stand-in for JDIC's system tray, which needs a native desktop tray and
 * is served by no registry: it keeps the icons it is given and shows none.
 */
package org.jdesktop.jdic.tray;

import java.util.ArrayList;
import java.util.List;

public class SystemTray
{
    private static final SystemTray defaultTray = new SystemTray();
    private final List icons = new ArrayList();

    /**
     * The one default tray.
     */
    public static SystemTray getDefaultSystemTray()
    {
        return defaultTray;
    }

    public void addTrayIcon(TrayIcon icon)
    {
        icons.add(icon);
    }

    public void removeTrayIcon(TrayIcon icon)
    {
        icons.remove(icon);
    }
}
