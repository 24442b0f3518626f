/*
 * Runnable that shows MainActivity's category menu fragment in the given transaction and commits
 * it. The transaction must not already be committed when this runs.
 */
package com.cyritro.smart.wwms.ui;

class FragmentCommitRunnable implements Runnable {

        final MainActivity activity;

        private final android.support.v4.app.FragmentTransaction transaction;

        FragmentCommitRunnable(MainActivity activity, android.support.v4.app.FragmentTransaction transaction) {
            this.activity = activity;
            this.transaction = transaction;
        }

        @Override
        public void run() {
            transaction.show(activity.categoryMenuFragment);
            transaction.commit();
        }
    }
