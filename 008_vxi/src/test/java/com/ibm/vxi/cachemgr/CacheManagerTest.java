/*
 * Exercises CacheManager through its setup sequence: path and sizes are set before open. The tests
 * check that a parsed Document and a small byte array come back from the file cache, either after
 * close and reopen or in the same session. They also check that a full memory cache gives up its
 * oldest entry.
 */
package com.ibm.vxi.cachemgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.vxi.dom.DOMParser;
import com.ibm.vxi.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

public class CacheManagerTest {

    private static CacheManager open(String path, int fileKb, int memKb) throws Exception {
        CacheManager cm = new CacheManager();
        cm.setFileCachePath(path);
        cm.setFileCacheSize(fileKb);
        cm.setMemoryCacheSize(memKb);
        cm.open();
        return cm;
    }

    private static void put(CacheManager cm, String key, Object data, int flavor) throws Exception {
        CacheObject co = cm.makeCacheObject();
        co.setKey(key);
        co.setData(data, flavor);
        // Expiring one minute ahead keeps each entry valid for the whole test.
        co.setExpiration(System.currentTimeMillis() + 60000);
        Hashtable props = new Hashtable();
        props.put("Content-Type", "text/xml");
        co.setProperties(props);
        cm.put(co);
    }

    @Test
    public void parsedDocumentSurvivesTheFileCache() throws Exception {
        String dir = Files.createTempDirectory("cmtest").toString();
        Document doc = new DOMParser().parse(new ByteArrayInputStream(
            "<data><item id=\"1\">one</item></data>".getBytes()));
        CacheManager cm = open(dir, 1024, 0);
        put(cm, "http://localhost/d.xml", doc, 0);
        cm.close();

        // The reopened manager shares only the directory with the first one, so the entry has to
        // come back from what close left there.
        cm = open(dir, 1024, 0);
        CacheObject co = cm.get("http://localhost/d.xml");
        cm.close();
        assertNotNull(co);
        assertEquals(doc.toString(), co.getData().toString());
        // Walks data, then item, then its text node, so the tree itself is checked and not only
        // its string form.
        assertEquals("one", ((Document) co.getData()).getDocumentElement().getFirstChild().getFirstChild().getNodeValue());
        assertEquals("text/xml", co.getProperty("Content-Type"));
    }

    @Test
    public void memoryCacheDropsTheOldestEntryWhenFull() throws Exception {
        // No path and no file size leave only the memory cache, whose size of 1 cannot hold both
        // 600-byte arrays.
        CacheManager cm = open(null, 0, 1);
        put(cm, "a", new byte[600], 1);
        put(cm, "b", new byte[600], 1);
        assertNull(cm.get("a"));
        assertNotNull(cm.get("b"));
        cm.close();
    }

    @Test
    public void smallEntrySurvivesTheFileCache() throws Exception {
        CacheManager cm = open(Files.createTempDirectory("cmsmall").toString(), 1024, 0);
        CacheObject co = cm.makeCacheObject();
        co.setKey("http://localhost/s.bin");
        co.setData(new byte[] {1, 2, 3}, 1);
        co.setExpiration(System.currentTimeMillis() + 60000);
        cm.put(co);
        // Read back before close, from the same manager that stored it.
        CacheObject got = cm.get("http://localhost/s.bin");
        cm.close();
        assertNotNull(got);
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) got.getData());
    }
}
