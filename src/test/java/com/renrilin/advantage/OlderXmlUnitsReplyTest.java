/*
 * Checks XmlByteParser on raw UTF-8 bytes from older units' replies. The parser finds tags and
 * reads string and int values. It refuses a missing tag or a reply with no closing tag, and it
 * tells the CAN debug prefix apart. No Android runtime is needed, so it runs as plain JUnit.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Live state from the older XML units (iZS10.3): the reply fields RunnableParseData reads with
 * XmlByteParser to route it (request, login state, system type), and what it refuses.
 */
public class OlderXmlUnitsReplyTest {
    /**
     * Tags and replies are all passed to the parser as UTF-8 bytes.
     */
    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void xmlUnitReply_givesRequestLoginStateAndSystemType() {
        byte[] reply = bytes("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><iZS10.3><request>getSystemData</request>"
                + "<authenticated>1</authenticated><mac>00:1e:c0:01:02:03</mac><system><type>10</type><name>Home</name></system></iZS10.3>");
        XmlByteParser parser = new XmlByteParser();
        // Tag names are given without angle brackets.
        assertTrue(parser.containsTag(reply, bytes("iZS10.3")));
        assertEquals("getSystemData", parser.readString(reply, bytes("request")));
        assertEquals(1, parser.readInt(reply, bytes("authenticated")));
        // type is nested inside system; it is read directly by its tag name.
        assertEquals(10, parser.readInt(reply, bytes("type")));
        // a reply without its mac (a MyAir1) or a cut-off reply is refused
        assertThrows(IllegalArgumentException.class, () -> parser.readString(bytes("<iZS10.3><request>login</request></iZS10.3>"), bytes("mac")));
        // The opening tag is present but the closing one is missing, so the element is not
        // counted.
        assertFalse(parser.containsTag(bytes("<iZS10.3><request>getSystemData</request>"), bytes("iZS10.3")));
        // a CAN debug line is told apart before any XML handling
        assertEquals(0, parser.indexOfCanPrefix(bytes("getCAN 0123456789")));
        assertEquals(-1, parser.indexOfCanPrefix(reply));
    }
}
