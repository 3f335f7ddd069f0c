package com.renverel.player;

/**
 * Tells that the items of a feed provider have changed.
 */
public class MenuChangeEvent
{
    private final FeedProvider provider;

    public MenuChangeEvent(FeedProvider provider)
    {
        this.provider = provider;
    }

    public FeedProvider getProvider()
    {
        return provider;
    }
}
