package com.renverel.player;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides the items of an RSS 2.0 feed. Reads the feed when created
 * and again every update interval, and tells its listeners when the
 * items have changed and which of them are new.
 */
public class FeedProvider
{
    private final String spec;
    private final List listeners = new CopyOnWriteArrayList();
    private volatile FeedGroup group;

    /**
     * @param spec the feed's URL
     * @param updateInterval seconds between two reads
     */
    public FeedProvider(String spec, int updateInterval)
    {
        this.spec = spec;
        group = read();
        long period = updateInterval * 1000L;
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                update();
            }
        }, period, period);
    }

    /**
     * The last read of the feed, or null if it was never read.
     */
    public FeedGroup getGroup()
    {
        return group;
    }

    public void addListener(FeedListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Reads the feed again; an unreadable feed keeps the last read.
     */
    private void update()
    {
        FeedGroup fresh = read();
        if(null == fresh)
            return;
        List old = (null == group) ? Collections.EMPTY_LIST : group.getItems();
        group = fresh;
        if(old.equals(fresh.getItems()))
            return;
        Iterator listenerIter = listeners.iterator();
        while(listenerIter.hasNext()) {
            FeedListener listener = (FeedListener) listenerIter.next();
            listener.onMenuChanged(new MenuChangeEvent(this));
            Iterator itemIter = fresh.getItems().iterator();
            while(itemIter.hasNext()) {
                FeedItem item = (FeedItem) itemIter.next();
                if(!old.contains(item))
                    listener.onMessage(new MessageEvent(item));
            }
        }
    }

    /**
     * Returns the channel's title and its items in document order, or
     * null if the feed can't be read or parsed. Items without a link
     * are left out.
     */
    private FeedGroup read()
    {
        try {
            Element root = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(spec).getDocumentElement();
            Element channel = child(root, "channel");
            if(null == channel)
                return null;
            List items = new ArrayList();
            for(Node n = channel.getFirstChild(); null != n; n = n.getNextSibling()) {
                if(!"item".equals(n.getNodeName()))
                    continue;
                Element item = (Element) n;
                try {
                    items.add(new FeedItem(text(item, "title"),
                        text(item, "description"),
                        new URL(text(item, "link"))));
                }
                catch(MalformedURLException e) {
                    // no link to open, no menu item
                }
            }
            return new FeedGroup(text(channel, "title"), items);
        }
        catch(Exception e) {
            return null;
        }
    }

    private static Element child(Element parent, String name)
    {
        for(Node n = parent.getFirstChild(); null != n; n = n.getNextSibling())
            if(name.equals(n.getNodeName()))
                return (Element) n;
        return null;
    }

    private static String text(Element parent, String name)
    {
        Element e = child(parent, name);
        return (null == e) ? null : e.getTextContent().trim();
    }
}
