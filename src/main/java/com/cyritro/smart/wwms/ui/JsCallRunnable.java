/*
 * Builds the call text as functionName(arguments), so arguments must already be valid JavaScript;
 * a JSON string gives fn({"a":1}). The call is dropped when the current fragment is not a
 * CommonWebFragment.
 */
package com.cyritro.smart.wwms.ui;

/**
 * 웹컨탠츠에 javascript function을 실행시켜 주는 Runnable
 */
class JsCallRunnable implements Runnable {

        final MainActivity activity;

        private final String functionName;

        private final String arguments;

        JsCallRunnable(MainActivity activity, String functionName, String arguments) {
            this.activity = activity;
            this.functionName = functionName;
            this.arguments = arguments;
        }

        @Override
        public void run() {
            BaseFragment page = activity.getCurrentFragment();
            if (page instanceof CommonWebFragment) {
                CommonWebFragment webPage = (CommonWebFragment) page;
                webPage.callJavascript(this.functionName + "(" + this.arguments + ")");
            }
        }
    }
