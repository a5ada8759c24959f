/*
 * Performs fragment transactions on an activity's support FragmentManager, replacing or adding a
 * fragment in a container, optionally onto the back stack.
 */
package com.zentalia.amazonmusic_library.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragTabUtils {

    /**
     * Returns silently if the activity, manager or transaction is null. commitAllowingStateLoss
     * avoids an exception when called after state is saved, at the risk of the change being lost
     * on restore.
     */
    public static void replaceFrag(FragmentActivity ctx, int fragId, Fragment frag, boolean addStack) {
        if (ctx == null) return;
        FragmentManager fmgr = ctx.getSupportFragmentManager();
        if (fmgr == null) return;
        FragmentTransaction tran = fmgr.beginTransaction();
        if (tran == null) return;
        tran.replace(fragId, frag);
        if (addStack) tran.addToBackStack(null);
        tran.commitAllowingStateLoss();
    }

    /**
     * Unlike replaceFrag, this uses commit(), which throws IllegalStateException if the activity
     * has already saved its state.
     */
    public static void addFrag(FragmentActivity ctx, int fragId, Fragment frag, boolean addStack) {

        if (ctx == null) return;
        FragmentManager fmgr = ctx.getSupportFragmentManager();
        if (fmgr == null) return;
        FragmentTransaction tran = fmgr.beginTransaction();
        if (tran == null) return;
        tran.add(fragId, frag);
        if (addStack) tran.addToBackStack(null);
        tran.commit();

    }



}
