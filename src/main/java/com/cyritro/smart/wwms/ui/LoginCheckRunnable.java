/*
 * Refreshes MainActivity's badge only when the category menu fragment has no URL and is not
 * loading. While that fragment holds or fetches a page, nothing happens.
 */
package com.cyritro.smart.wwms.ui;

class LoginCheckRunnable implements Runnable {

        final MainActivity activity;

        LoginCheckRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.categoryMenuFragment.getUrl() == null ) {
                if(!activity.categoryMenuFragment.isLoading()){
                    activity.refreshBadge();
                }
            }
        }
    }
