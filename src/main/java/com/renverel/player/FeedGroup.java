package com.renverel.player;

import java.util.List;

/**
 * One feed's group: the channel title and its items, FeedItem each.
 */
public class FeedGroup
{
    private final String title;
    private final List items;

    public FeedGroup(String title, List items)
    {
        this.title = title;
        this.items = items;
    }

    public String getTitle()
    {
        return title;
    }

    public List getItems()
    {
        return items;
    }
}
