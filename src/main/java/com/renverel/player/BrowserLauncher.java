package com.renverel.player;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens links in the desktop's default browser.
 */
public class BrowserLauncher
{
    // NativeTray reads it only as != 0; nothing sets it
    public static int mpR;

    public static void openURL(String url) throws IOException
    {
        try {
            Desktop.getDesktop().browse(new URI(url));
        }
        catch(URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
