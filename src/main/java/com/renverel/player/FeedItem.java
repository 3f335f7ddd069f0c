/*
 * Value object for one item's title, description and link. Equality and hashing cover all three
 * fields, so FeedProvider can compare an old list of items with a new one and test whether an item
 * is new with contains.
 */
package com.renverel.player;

import java.net.URL;
import java.util.Objects;

/**
 * One feed item: its title, description and link.
 */
public class FeedItem
{
    private final String title;
    private final String description;
    private final URL link;

    public FeedItem(String title, String description, URL link)
    {
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public URL getUrl()
    {
        return link;
    }

    // compares the links as text: URL.equals would look up their hosts
    public boolean equals(Object o)
    {
        if(!(o instanceof FeedItem))
            return false;
        FeedItem other = (FeedItem) o;
        // Title and description may be null, because FeedProvider's text returns null for a
        // missing element. The link is dereferenced directly, so both items must have one.
        return Objects.equals(title, other.title)
            && Objects.equals(description, other.description)
            && link.toString().equals(other.link.toString());
    }

    public int hashCode()
    {
        // Hashes the link's text, as equals compares it, so equal items always hash alike.
        return Objects.hash(title, description, link.toString());
    }
}
