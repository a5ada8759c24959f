package com.galsaza.adapter;

import android.widget.BaseAdapter;

/** The app's base of list adapters; each list supplies the four BaseAdapter methods. */
public abstract class BaseListAdapter extends BaseAdapter {
}
