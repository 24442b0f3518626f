/*
 * Runs when the offer wall page closes and asks the current fragment to execute selectUserPoint().
 * If the current fragment is not a CommonWebFragment, the event is ignored.
 */
package com.cyritro.smart.wwms.ui;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

class OfferWallCloseListener implements IAdPOPcornEventListener {

        final MainActivity activity;

        OfferWallCloseListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void OnClosedOfferWallPage() {
            BaseFragment page = activity.getCurrentFragment();
            if (page instanceof CommonWebFragment) {
                CommonWebFragment webPage = (CommonWebFragment) page;
                webPage.callJavascript("selectUserPoint()");
            }
        }

    }
