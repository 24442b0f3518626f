/*
 * Hostname verifier that forwards every check to the verifier that was the HttpsURLConnection
 * default when it was built. It keeps no state of its own beyond that delegate and its owner
 * reference.
 */
package com.cyritro.smart.common.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class PlatformHostnameVerifier implements HostnameVerifier
{
    final HttpRequester owner;
    private final HostnameVerifier delegate;

    PlatformHostnameVerifier(HttpRequester owner)
    {
        this.owner = owner;
        HostnameVerifier current = HttpsURLConnection.getDefaultHostnameVerifier();
        // If the default is already one of these verifiers, its delegate is used instead; this
        // keeps a verifier installed as the default from wrapping itself and recursing endlessly
        // in verify.
        if (current instanceof PlatformHostnameVerifier)
        {
            current = ((PlatformHostnameVerifier) current).delegate;
        }
        this.delegate = current;
    }

    public boolean verify(String hostname, SSLSession session)
    {
        return delegate.verify(hostname, session);
    }
}
