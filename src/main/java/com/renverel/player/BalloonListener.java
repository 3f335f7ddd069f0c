/*
 * Each action reads the tray's current URL through a static accessor on NativeTray, opens it in
 * the default browser, then clears it.
 */
package com.renverel.player;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

/**
 * Opens the link of the last announced item when its balloon is clicked.
 */
class BalloonListener implements ActionListener
{
    private final NativeTray tray;

    BalloonListener(NativeTray tray)
    {
        this.tray = tray;
    }

    public void actionPerformed(ActionEvent e)
    {
        URL url = NativeTray.getCurrentUrl(tray);
        // A null URL means nothing is waiting to be opened, so the click does nothing.
        if(null == url)
            return;
        try {
            BrowserLauncher.openURL(url.toString());
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
        // The URL is cleared even when the browser failed, so a later click opens nothing until a
        // new URL is set.
        NativeTray.setCurrentUrl(tray, null);
    }
}
