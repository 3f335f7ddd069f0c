package com.renverel.player;

/**
 * Listens to a feed provider: told when its items change and when a
 * new item is to be announced.
 */
public interface mpsc
{
    void onMenuChanged(mprc urc);

    void onMessage(mpvc umv);
}
