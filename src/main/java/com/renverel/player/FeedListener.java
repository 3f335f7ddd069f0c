package com.renverel.player;

/**
 * Listens to a feed provider: told when its items change and when a
 * new item is to be announced.
 */
public interface FeedListener
{
    void onMenuChanged(MenuChangeEvent event);

    void onMessage(MessageEvent event);
}
