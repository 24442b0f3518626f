/*
 * Runnable counterpart of the close click listener; it calls finish on the given MainTopMark when
 * run.
 */
package com.cyritro.smart.wwms.ui;

class MainTopMarkFinishRunnable implements Runnable {

        final MainTopMark mark;

        MainTopMarkFinishRunnable(MainTopMark mark) {
            this.mark = mark;
        }

        @Override
        public void run() {
            mark.finish();
        }
    }
