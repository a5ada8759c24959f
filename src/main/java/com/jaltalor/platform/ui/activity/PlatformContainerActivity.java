/*
 * Hosts one fragment. The intent names the fragment class in FRAGMENT and its arguments in
 * ARGUMENTS. The activity builds a bare FrameLayout with the container id and adds the fragment to
 * it, on the first creation only.
 */
package com.jaltalor.platform.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltalor.platform.R;
import com.jaltalor.platform.util.ContextHolder;

/** A page of the platform: shows the fragment the intent names (Navigator.startFragment). */
public class PlatformContainerActivity extends FragmentActivity {

    public static final String FRAGMENT = "fragment";
    public static final String ARGUMENTS = "arguments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextHolder.init(this);
        FrameLayout container = new FrameLayout(this);
        // The id must be set before the transaction, which finds the container by it. It stays the
        // same after a restart, so restored fragments return to it.
        container.setId(R.id.jaltalor_fragment_container);
        setContentView(container);
        // After a restart the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            // The fragment factory builds the fragment from its class name, so the FRAGMENT extra
            // must hold the full name of a fragment class the factory can instantiate.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(FRAGMENT));
            fragment.setArguments(getIntent().getBundleExtra(ARGUMENTS));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.jaltalor_fragment_container, fragment)
                    .commit();
        }
    }
}
