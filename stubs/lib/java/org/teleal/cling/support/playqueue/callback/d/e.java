package org.teleal.cling.support.playqueue.callback.d;

/**
 * Replacement of the play-queue library's text helpers (outside code that can't be had), written
 * from XmlyPlayHelper's calls: c makes a value safe to append, a escapes it as XML text.
 */
public class e {

    /** null becomes "", anything else stays. */
    public static String c(String s) {
        return s == null ? "" : s;
    }

    /** Escapes &amp;, &lt;, &gt;, " and ' so the text stands as XML element or attribute text. */
    public static String a(String s) {
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                default:
                    out.append(ch);
            }
        }
        return out.toString();
    }
}
