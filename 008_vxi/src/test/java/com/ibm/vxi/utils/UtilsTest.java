/*
 * Tests DTDInputStream, BlockingQueue, SystemLogger and DateConverter. readAll drains a stream 7
 * bytes at a time, so DTDInputStream is read in many small chunks. The logger test points
 * SystemLogger.DEFAULT_LOGGER at Recorder and restores it in a finally block; Recorder keeps the
 * messages in a static list that the test then checks.
 */
package com.ibm.vxi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UtilsTest {

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A small 7-byte buffer forces many reads, so any insertion must survive chunk boundaries.
        byte[] b = new byte[7];
        int n;
        while ((n = in.read(b)) != -1)
            out.write(b, 0, n);
        return out.toString();
    }

    @Test
    public void doctypeIsInsertedAndTheRestOfALongDocumentKept() throws Exception {
        StringBuffer tail = new StringBuffer();
        // The 50 trailing comments make the document long, and everything after the inserted
        // DOCTYPE must pass through intact.
        for (int i = 0; i < 50; i++)
            tail.append("<!-- ").append(i).append(" -->");
        String doc = "<?xml version=\"1.0\"?><vxml version=\"2.1\"><form/></vxml>" + tail;
        // The DOCTYPE goes between the XML declaration and the vxml element.
        assertEquals("<?xml version=\"1.0\"?><!DOCTYPE vxml SYSTEM \"vxml21-0728.dtd\"><vxml version=\"2.1\"><form/></vxml>" + tail,
            readAll(new DTDInputStream(new ByteArrayInputStream(doc.getBytes()))));
    }

    @Test
    public void documentWithoutVxmlIsLeftAlone() throws Exception {
        assertEquals("<abc/>", readAll(new DTDInputStream(new ByteArrayInputStream("<abc/>".getBytes()))));
    }

    @Test
    public void queueGrowsWhenRequestsPileUpAndBlocksWhenEmpty() throws Exception {
        // The queue starts with a capacity of 1, so a second element cannot fit without growing
        // it.
        final BlockingQueue q = new BlockingQueue(1);
        final List events = new ArrayList();
        q.setCapacityListener(new BlockingQueue.CapacityListener() {
            public void capacityChanged(BlockingQueue.CapacityEvent e) {
                events.add(e.getId() + ":" + e.getOldCapacity() + ">" + e.getNewCapacity());
            }
        });
        q.addElement("a");
        q.addElement("b");
        assertEquals("a", q.firstElement());
        assertEquals("b", q.firstElement());
        // Each entry reads "id:old>new". Adding "b" to the full queue grows it from 1 to 2, and
        // after both elements are taken the capacity is back at 1.
        assertEquals("[1:1>2, 2:2>1]", events.toString());
        // This thread adds "c" after 100 ms, and firstElement on the empty queue must block until
        // then.
        new Thread() {
            public void run() {
                try { Thread.sleep(100); } catch (InterruptedException e) { }
                q.addElement("c");
            }
        }.start();
        assertEquals("c", q.firstElement());
    }

    @Test
    public void messagesCarryTheSessionName() {
        String old = SystemLogger.DEFAULT_LOGGER;
        // Set to a class name, which the logger is expected to instantiate. It is restored in
        // finally so later tests get the usual logger.
        SystemLogger.DEFAULT_LOGGER = Recorder.class.getName();
        try {
            SystemLogger.setSessionName("call1");
            // With a session name, the message becomes "call1:hello", and Recorder prefixes the
            // code, giving "10000 call1:hello".
            SystemLogger.getLogger().log(4, 10000, "hello");
            // With an empty session name, "bye" is logged with no prefix.
            SystemLogger.setSessionName("");
            SystemLogger.getLogger().log(4, "bye");
        } finally {
            SystemLogger.DEFAULT_LOGGER = old;
        }
        assertTrue(Recorder.lines.contains("10000 call1:hello"));
        assertTrue(Recorder.lines.contains("bye"));
    }

    @Test
    public void httpDatesOfAllThreeFormatsAreRead() throws Exception {
        // The same instant is written in each of the three HTTP date formats, and each must parse
        // to t.
        long t = 784111777000L;
        assertEquals(t, DateConverter.getDateTimeLong("Sun, 06 Nov 1994 08:49:37 GMT"));
        assertEquals(t, DateConverter.getDateTimeLong("Sunday, 06-Nov-94 08:49:37 GMT"));
        assertEquals(t, DateConverter.getDateTimeLong("Sun Nov  6 08:49:37 1994"));
    }

    public static final class Recorder implements Logger {
        /**
         * The list is static because the logger creates its own Recorder instance, which the test
         * cannot reach. It is synchronized because logging may come from any thread.
         */
        static final List lines = java.util.Collections.synchronizedList(new ArrayList());
        public void log(String msg) { }
        public void log(int p, String msg) { lines.add(msg); }
        public void log(int p, String msg, Throwable t) { }
        public void log(int p, int code) { }
        public void log(int p, int code, String msg) { lines.add(code + " " + msg); }
        public void log(int p, int code, Throwable t) { }
        public java.io.PrintWriter getLogWriter() { return null; }
        public void setLocale(java.util.Locale l) { }
    }
}
