package com.renverel.player;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The exit menu item: asks the player to quit, removes the icon and exits.
 */
class ExitListener implements ActionListener
{
    private final NativeTray tray;

    ExitListener(NativeTray tray)
    {
        this.tray = tray;
    }

    public void actionPerformed(ActionEvent e)
    {
        NativeTray.requestQuit(tray);
        tray.removeIcon();
        System.exit(0);
    }
}
