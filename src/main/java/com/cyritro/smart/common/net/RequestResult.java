/*
 * Holds one request outcome: parsed JSON on success or an error code on failure, plus the task
 * that produced it; the constructor is package-private, so only this package creates results.
 */
package com.cyritro.smart.common.net;

import org.json.JSONObject;

public class RequestResult
{
    final RequestTask owner;
    String errorCode;
    JSONObject jsonData;

    RequestResult(RequestTask owner, JSONObject json, String errCode)
    {
        this.owner = owner;
        jsonData = json;
        errorCode = errCode;
    }

    public JSONObject getJsonData()
    {
        return jsonData;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public String toString()
    {
        return "[Result: jsonData=" + jsonData + ", errorCode=" + errorCode + "]";
    }
}
