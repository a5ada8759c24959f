package com.zentalia.amazonmusic_library.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.e;
import androidx.fragment.app.i;

/**
 * Both methods return without doing anything when the activity, its fragment manager or the
 * transaction is null. addStack only adds one call before finishing.
 */
public class FragTabUtils {

    public static void replaceFrag(FragmentActivity ctx, int fragId, Fragment frag, boolean addStack) {
        if (ctx == null) return;
        e fmgr = ctx.getSupportFragmentManager();
        if (fmgr == null) return;
        i tran = fmgr.a();
        if (tran == null) return;
        tran.b(fragId, frag);
        if (addStack) tran.a((String) null);
        tran.d();
    }

    public static void addFrag(FragmentActivity ctx, int fragId, Fragment frag, boolean addStack) {

        if (ctx == null) return;
        e fmgr = ctx.getSupportFragmentManager();
        if (fmgr == null) return;
        i tran = fmgr.a();
        if (tran == null) return;
        tran.a(fragId, frag);
        if (addStack) tran.a((String) null);
        tran.c();

    }



}
