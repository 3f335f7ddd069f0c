/*
 * Stand-in for JDIC's tray icon, which needs a native desktop tray and is
 * served by no registry: it keeps what it is given, opens no window, and
 * prints a balloon message's caption and text to standard output.
 */
package org.jdesktop.jdic.tray;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class TrayIcon
{
    private final Icon icon;
    private boolean autoSize;
    private final List actionListeners = new ArrayList();
    private final List balloonListeners = new ArrayList();
    private JPopupMenu popupMenu;
    private String tooltip;
    private String caption;
    private String text;
    private int type;

    public TrayIcon(Icon icon)
    {
        this.icon = icon;
    }

    public void setIconAutoSize(boolean autoSize)
    {
        this.autoSize = autoSize;
    }

    public void addActionListener(ActionListener listener)
    {
        actionListeners.add(listener);
    }

    public void addBalloonActionListener(ActionListener listener)
    {
        balloonListeners.add(listener);
    }

    public void setPopupMenu(JPopupMenu popupMenu)
    {
        this.popupMenu = popupMenu;
    }

    public void setToolTip(String tooltip)
    {
        this.tooltip = tooltip;
    }

    /**
     * Shows a balloon message.
     */
    public void displayMessage(String caption, String text, int type)
    {
        this.caption = caption;
        this.text = text;
        this.type = type;
        System.out.println(caption + ": " + text);
    }
}
