/*
 * Click listener that calls finish on the given MainTopMark, whichever view was clicked.
 */
package com.cyritro.smart.wwms.ui;

import android.view.View;

class MainTopMarkCloseClickListener implements View.OnClickListener {

        final MainTopMark mark;

        MainTopMarkCloseClickListener(MainTopMark mark) {
            this.mark = mark;
        }

        @Override
        public void onClick(View v) {
            mark.finish();
        }
    }
