package com.renverel.player;

/**
 * Tells that the items of a feed provider have changed.
 */
public class mprc
{
    private final mppc provider;

    public mprc(mppc provider)
    {
        this.provider = provider;
    }

    public mppc mpa()
    {
        return provider;
    }
}
