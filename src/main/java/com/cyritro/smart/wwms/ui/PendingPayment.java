package com.cyritro.smart.wwms.ui;

class PendingPayment {

    final GifticonActivity activity;
    String url;
    int code;

    PendingPayment(GifticonActivity activity) {
        this.activity = activity;
    }
}
