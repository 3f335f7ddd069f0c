package com.renverel.player;

import java.util.List;

/**
 * One feed's group: the channel title and its items, mpuc each.
 */
public class mptc
{
    private final String title;
    private final List items;

    public mptc(String title, List items)
    {
        this.title = title;
        this.items = items;
    }

    public String mpa()
    {
        return title;
    }

    public List mpd()
    {
        return items;
    }
}
