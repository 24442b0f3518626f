package com.cyritro.smart.wwms.ui;

class PendingResult {

        int code;

        String message;

        final MainActivity activity;

        PendingResult(MainActivity activity) {
            this.activity = activity;
        }

    }
