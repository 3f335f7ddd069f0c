package com.renverel.player;

/**
 * Announces one new item of a feed.
 */
public class MessageEvent
{
    private final FeedItem item;

    public MessageEvent(FeedItem item)
    {
        this.item = item;
    }

    public FeedItem getItem()
    {
        return item;
    }
}
