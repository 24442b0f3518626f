package com.cyritro.smart.wwms.ui;

class LoginCheckRunnable implements Runnable {

        final MainActivity activity;

        LoginCheckRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.categoryMenuFragment.b() == null ) {
                if(!activity.categoryMenuFragment.d()){
                    activity.refreshBadge();
                }
            }
        }
    }
