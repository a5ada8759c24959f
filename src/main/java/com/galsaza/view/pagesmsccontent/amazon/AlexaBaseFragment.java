/*
 * Maps FragAmazonBase's three hooks to older names: initView runs initViews, bindSlots runs
 * bindListeners, and initUtils runs refresh, in the order the host calls them.
 */
package com.galsaza.view.pagesmsccontent.amazon;

/** FragAmazonBase under the names the older Alexa pages use. */
public abstract class AlexaBaseFragment extends FragAmazonBase {

    public abstract void initViews();

    public abstract void bindListeners();

    public abstract void refresh();

    @Override
    public void initView() {
        initViews();
    }

    @Override
    public void bindSlots() {
        bindListeners();
    }

    @Override
    public void initUtils() {
        refresh();
    }
}
