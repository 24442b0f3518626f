package com.cyritro.smart.wwms.ui;

import android.view.View;

class MainTopMarkBackClickListener implements View.OnClickListener {

        final MainTopMark mark;

        MainTopMarkBackClickListener(MainTopMark mark) {
            this.mark = mark;
        }

        @Override
        public void onClick(View v) {
            mark.finish();
        }
    }
