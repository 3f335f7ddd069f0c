package com.renverel.player;

/**
 * Runs the tray's listen loop on the listener thread.
 */
class ListenLoopRunner implements Runnable
{
    private final NativeTray tray;

    ListenLoopRunner(NativeTray tray)
    {
        this.tray = tray;
    }

    public void run()
    {
        NativeTray.listenLoop(tray);
    }
}
