package com.renverel.player;

/**
 * Announces one new item of a feed.
 */
public class mpvc
{
    private final mpuc item;

    public mpvc(mpuc item)
    {
        this.item = item;
    }

    public mpuc mpa()
    {
        return item;
    }
}
