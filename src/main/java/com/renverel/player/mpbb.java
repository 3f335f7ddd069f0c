package com.renverel.player;

/**
 * Runs the tray's listen loop on the listener thread.
 */
class mpbb implements Runnable
{
    private final NativeTray tray;

    mpbb(NativeTray tray)
    {
        this.tray = tray;
    }

    public void run()
    {
        NativeTray.listenLoop(tray);
    }
}
