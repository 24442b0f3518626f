/*
 * Callback through which RequestTask hands back the constructor's parameter string and the request
 * outcome.
 */
package com.cyritro.smart.common.net;

public interface RequestCallback
{
    void onRequestComplete(String params, RequestResult result);
}
