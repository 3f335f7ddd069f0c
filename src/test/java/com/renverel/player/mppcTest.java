package com.renverel.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the feed provider the way NativeTray does, on feeds in files.
 */
public class mppcTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String item(int n)
    {
        return "<item><title>Item " + n + "</title><description>About " + n
            + "</description><link>http://example.com/" + n + ".mp3</link></item>";
    }

    private static String feed(String items)
    {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Shows</title>"
            + items + "</channel></rss>";
    }

    private File write(File file, String content) throws Exception
    {
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void readsChannelTitleAndItemsInOrder() throws Exception
    {
        File file = write(folder.newFile("feed.xml"), feed(item(1) + item(2)));
        mptc group = new mppc(file.toURI().toString(), 1800).mpa();
        assertEquals("Shows", group.mpa());
        List items = group.mpd();
        assertEquals(2, items.size());
        for(int i = 0; i < 2; i++) {
            mpuc item = (mpuc) items.get(i);
            assertEquals("Item " + (i + 1), item.mpa());
            assertEquals("About " + (i + 1), item.mpb());
            assertEquals("http://example.com/" + (i + 1) + ".mp3", item.mpc().toString());
        }
    }

    @Test
    public void unreadableFeedGivesNoGroup() throws Exception
    {
        File missing = new File(folder.getRoot(), "missing.xml");
        assertNull(new mppc(missing.toURI().toString(), 1800).mpa());
    }

    @Test
    public void rereadTellsOfChangeAndAnnouncesOnlyTheNewItem() throws Exception
    {
        File file = write(folder.newFile("feed.xml"), feed(item(1) + item(2)));
        mppc provider = new mppc(file.toURI().toString(), 1);
        final List events = Collections.synchronizedList(new ArrayList());
        provider.mpa(new mpsc() {
            public void onMenuChanged(mprc urc) {
                events.add(urc.mpa());
            }

            public void onMessage(mpvc umv) {
                events.add(umv.mpa());
            }
        });
        write(file, feed(item(1) + item(2) + item(3)));
        long deadline = System.currentTimeMillis() + 10000;
        while(events.size() < 2 && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        assertEquals(2, events.size());
        assertSame(provider, events.get(0));
        assertEquals("Item 3", ((mpuc) events.get(1)).mpa());
        assertEquals(3, provider.mpa().mpd().size());
    }
}
