package com.galsaza.action.xmly;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.teleal.cling.support.playqueue.callback.d.e;
import org.teleal.cling.support.playqueue.callback.m;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** The play-queue XML nests escaped DIDL-Lite metadata as text; both levels must read back. */
public class PlayQueueTextTest {

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static String text(Document d, String tag) {
        return d.getElementsByTagName(tag).item(0).getTextContent();
    }

    @Test
    public void nestedMetadataReadsBack() throws Exception {
        String title = "Tom & Jerry <1> \"a\" 'b'";
        String didl = "<item><title>" + e.a(e.c(title)) + "</title><artist>" + e.a(e.c(null)) + "</artist></item>";
        Document list = parse("<PlayList><ListName>" + m.a.a(e.c(title)) + "</ListName><Metadata>"
                + e.a(didl) + "</Metadata></PlayList>");
        assertEquals(title, text(list, "ListName"));
        Document item = parse(text(list, "Metadata"));
        assertEquals(title, text(item, "title"));
        assertEquals("", text(item, "artist"));
    }
}
