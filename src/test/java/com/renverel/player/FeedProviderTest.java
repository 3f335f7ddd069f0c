/*
 * Writes small RSS documents into a temporary folder and hands their file URIs to FeedProvider,
 * whose constructor reads the feed at once. Two tests check that first read: the parsed content,
 * and a null group for a missing file. The third rewrites the file, then polls until the
 * provider's timer thread has delivered its events.
 */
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
public class FeedProviderTest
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
        // The items sit directly inside channel, which is where read looks for them.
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
        // With 1800 seconds between reads, the timer cannot fire during the test, so only the
        // constructor's read is checked.
        FeedGroup group = new FeedProvider(file.toURI().toString(), 1800).getGroup();
        assertEquals("Shows", group.getTitle());
        List items = group.getItems();
        assertEquals(2, items.size());
        for(int i = 0; i < 2; i++) {
            FeedItem item = (FeedItem) items.get(i);
            assertEquals("Item " + (i + 1), item.getTitle());
            assertEquals("About " + (i + 1), item.getDescription());
            assertEquals("http://example.com/" + (i + 1) + ".mp3", item.getUrl().toString());
        }
    }

    @Test
    public void unreadableFeedGivesNoGroup() throws Exception
    {
        File missing = new File(folder.getRoot(), "missing.xml");
        // Parsing the missing file throws, so read returns null and the group stays null.
        assertNull(new FeedProvider(missing.toURI().toString(), 1800).getGroup());
    }

    @Test
    public void rereadTellsOfChangeAndAnnouncesOnlyTheNewItem() throws Exception
    {
        File file = write(folder.newFile("feed.xml"), feed(item(1) + item(2)));
        // A one-second interval makes the timer reread soon. The listener is added after the first
        // read, so it sees only what changes after the rewrite.
        FeedProvider provider = new FeedProvider(file.toURI().toString(), 1);
        // Synchronized because the timer thread adds to the list while this thread reads its size.
        final List events = Collections.synchronizedList(new ArrayList());
        provider.addListener(new FeedListener() {
            public void onMenuChanged(MenuChangeEvent event) {
                events.add(event.getProvider());
            }

            public void onMessage(MessageEvent event) {
                events.add(event.getItem());
            }
        });
        write(file, feed(item(1) + item(2) + item(3)));
        // Waits up to ten seconds for two events: the change notice, then the message for item 3.
        // Items 1 and 2 were already in the old list, so they are not announced.
        long deadline = System.currentTimeMillis() + 10000;
        while(events.size() < 2 && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        assertEquals(2, events.size());
        assertSame(provider, events.get(0));
        assertEquals("Item 3", ((FeedItem) events.get(1)).getTitle());
        assertEquals(3, provider.getGroup().getItems().size());
    }
}
