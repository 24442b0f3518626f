package com.cyritro.smart.wwms.ui;

class FragmentCommitRunnable implements Runnable {

        final MainActivity activity;

        private final android.support.v4.app.FragmentTransaction fragment;

        FragmentCommitRunnable(MainActivity activity, android.support.v4.app.FragmentTransaction fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.show(activity.categoryMenuFragment);
            fragment.commit();
        }
    }
