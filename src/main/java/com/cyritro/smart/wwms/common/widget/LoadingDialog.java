/*
 * A borderless, see-through dialog showing the animated spinner from loading_view; the animation
 * runs only while the dialog window has focus, and outside touches never dismiss it.
 */
package com.cyritro.smart.wwms.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyritro.smart.wwms.R;

public class LoadingDialog extends Dialog {

    private AnimationDrawable spinner;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = getLayoutInflater().inflate(R.layout.loading_view, null);
        setContentView(root);

        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A dim amount of zero leaves the screen behind the dialog undarkened.
        lp.dimAmount = 0.0f;
        dialogWindow.setAttributes(lp);

        setCanceledOnTouchOutside(false);

        ImageView loadingSpin = (ImageView) root.findViewById(R.id.iv_loading);
        // The ImageView's background must be an AnimationDrawable, or this cast throws during
        // construction.
        spinner = (AnimationDrawable) loadingSpin.getBackground();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus)
            spinner.start();
        else
            spinner.stop();
    }
}
