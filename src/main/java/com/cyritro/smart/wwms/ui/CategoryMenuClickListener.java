/*
 * Closes the fragment's category menu on any click, whichever view was pressed.
 */
package com.cyritro.smart.wwms.ui;

import android.view.View;

class CategoryMenuClickListener implements View.OnClickListener {
    final CategoryMenuWebFragment fragment;

    CategoryMenuClickListener(CategoryMenuWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.closeMenu();
    }
}
