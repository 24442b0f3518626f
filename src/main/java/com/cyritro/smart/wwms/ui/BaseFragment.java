/*
 * Base for fragments that must sit in a BaseActivity: onAttach rejects any other host, then caches
 * the activity, the same object as a Context, and a log tag named after the concrete subclass,
 * which the web helper classes read.
 */
package com.cyritro.smart.wwms.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected BaseActivity activity;
    protected Context context;
    protected String logTag;

    public boolean isBackEnabled() { return false; }

    @Override public void onAttach(Activity activity) {
        if (!(activity instanceof BaseActivity)) {
            throw new IllegalArgumentException("the parent activity must be BaseActivity");
        }
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
        this.context = this.activity;
        this.logTag = getClass().getSimpleName();
    }
}
