package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.support.playqueue.callback.d.e;

/**
 * Replacement of the play-queue library's encoder (outside code that can't be had): the shared
 * instance a encodes the text of a play list's elements, as XML text.
 */
public class m {

    public static final m a = new m();

    public String a(String text) {
        return e.a(text);
    }
}
