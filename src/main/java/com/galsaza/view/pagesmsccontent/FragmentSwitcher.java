package com.galsaza.view.pagesmsccontent;

/** ContentNavigator under the name the album pages use. */
public class FragmentSwitcher extends ContentNavigator {
}
