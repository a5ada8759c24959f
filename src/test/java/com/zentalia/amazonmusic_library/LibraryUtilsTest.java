/*
 * Covers two library utilities. The first is the database helper's create, upgrade and downgrade
 * paths, reached by changing the stored schema version and forcing the helper to be built again.
 * The second is the fragment helper's replace and add calls, with and without the back stack.
 */
package com.zentalia.amazonmusic_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zentalia.amazonmusic_library.utils.DBHelper;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryUtilsTest {

    /** DBHelper keeps one helper for the process; dropping it makes me() open the file again. */
    private static SQLiteDatabase reopen(Context context) throws Exception {
        // Clearing the static field through reflection is the only way to make `me()` open the
        // file again, so a changed version takes effect.
        Field helper = DBHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        return DBHelper.me(context);
    }

    @Test
    public void dbHelperCreatesKeepsAndRecreatesTables() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = reopen(context);
        // A fresh database has the cache table, and it is empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "tb_cache"));
        db.execSQL("INSERT INTO tb_search_history (keyword, time) VALUES (?, ?)", new Object[] {"light", 1});
        // A row in search history plus a version lowered to 1 makes the next open take the upgrade
        // path to 2, and that row survives it.
        db.setVersion(1);
        db.close();

        db = reopen(context);
        assertEquals(2, db.getVersion());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "tb_search_history"));
        // A version of 3 is above the helper's 2, so the next open takes the downgrade path; the
        // tables come back empty.
        db.setVersion(3);
        db.close();

        db = reopen(context);
        assertEquals(2, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "tb_search_history"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "tb_cache"));
    }

    @Test
    public void fragTabUtilsReplacesAndAddsFragments() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The fragment calls need a container with an id inside the activity's content view.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment first = new Fragment();
        Fragment second = new Fragment();

        FragTabUtils.replaceFrag(activity, container.getId(), first, false);
        // Fragment transactions are committed on the main looper, so it is idled before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, manager.findFragmentById(container.getId()));
        // Replacing without the back stack adds no entry.
        assertEquals(0, manager.getBackStackEntryCount());

        FragTabUtils.addFrag(activity, container.getId(), second, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Adding leaves the first fragment in place beside the second, and with the back stack
        // flag it records one entry.
        assertTrue(first.isAdded() && second.isAdded());
        assertEquals(1, manager.getBackStackEntryCount());

        FragTabUtils.replaceFrag(activity, container.getId(), new Fragment(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // A replace removes every fragment in the container, here both earlier ones, and adds a
        // second back stack entry.
        assertFalse(first.isAdded() || second.isAdded());
        assertEquals(2, manager.getBackStackEntryCount());
    }
}
