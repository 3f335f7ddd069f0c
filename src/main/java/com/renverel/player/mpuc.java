package com.renverel.player;

import java.net.URL;
import java.util.Objects;

/**
 * One feed item: its title, description and link.
 */
public class mpuc
{
    private final String title;
    private final String description;
    private final URL link;

    public mpuc(String title, String description, URL link)
    {
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String mpa()
    {
        return title;
    }

    public String mpb()
    {
        return description;
    }

    public URL mpc()
    {
        return link;
    }

    // compares the links as text: URL.equals would look up their hosts
    public boolean equals(Object o)
    {
        if(!(o instanceof mpuc))
            return false;
        mpuc other = (mpuc) o;
        return Objects.equals(title, other.title)
            && Objects.equals(description, other.description)
            && link.toString().equals(other.link.toString());
    }

    public int hashCode()
    {
        return Objects.hash(title, description, link.toString());
    }
}
