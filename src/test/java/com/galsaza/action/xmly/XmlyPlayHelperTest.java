/*
 * Checks XmlyPlayHelper's outputs without Android. The queue XML built for a track list is parsed
 * back with the JDK's DOM parser, and the count and duration strings are compared directly.
 */
package com.galsaza.action.xmly;

import static com.galsaza.action.xmly.XmlyPlayHelper.*;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyTrack;

import java.io.StringReader;
import java.util.Arrays;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XmlyPlayHelperTest {

    /**
     * Parses the whole string on each call and returns the first element with that tag.
     */
    private static Element first(String xml, String tag) throws Exception {
        return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName(tag).item(0);
    }

    private static String texts(String xml, String... tags) throws Exception {
        String s = "";
        for (String tag : tags) {
            // Each text gets a leading "|", so the result starts with one.
            s += "|" + first(xml, tag).getTextContent();
        }
        return s;
    }

    /** Track metadata nests as escaped text; both levels read back. */
    @Test
    public void queueXml() throws Exception {
        XmlyTrackAndAudio t = new XmlyTrackAndAudio();
        t.setXmlyTrack(new Gson().fromJson("{id: 7, trackTitle: 'Tom & Jerry <1> \"a\"', duration: 245}", XmlyTrack.class));
        t.setPlayUrl("http://h/7.mp3?a=1&b=2");
        String xml = createXml4XMLYQueue(new XmlyAlbum(), Arrays.asList(t, t));
        // Two tracks give TrackNumber 2, and the & in the URL survives XML escaping.
        assertEquals("||2|7|http://h/7.mp3?a=1&b=2", texts(xml, "ListName", "TrackNumber", "Id", "URL"));
        // The Metadata text is itself an XML document; substring(1) drops the leading "|" so it
        // can be parsed again.
        String didl = texts(xml, "Metadata").substring(1);
        // The title with &, <, > and quotes survives both levels of escaping, and a duration of
        // 245 s comes back as 245000.
        assertEquals("|Tom & Jerry <1> \"a\"||245000", texts(didl, "dc:title", "upnp:artist") + "|"
                + first(didl, "res").getAttribute("duration"));
    }

    @Test
    public void countsAndTimes() {
        // A count below 10000 is shown as is; larger counts are shown in 万 or 亿 with the remainder
        // dropped: 123456 gives 12万 and 250000000 gives 2亿.
        assertEquals("9999 12万 2亿", ConvertCount(9999) + " " + ConvertCount(123456) + " " + ConvertCount(250000000));
        TimeZone zone = TimeZone.getDefault();
        // In a zone with a half-hour offset, applying the default zone would shift the minutes, so
        // 245 s must still read 04:05; finally restores the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("04:05", ConvertTime(245));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
