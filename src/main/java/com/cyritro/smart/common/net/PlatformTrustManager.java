package com.cyritro.smart.common.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that forwards each call to the platform's default trust manager.
 */
class PlatformTrustManager implements X509TrustManager
{
    final HttpRequester owner;

    PlatformTrustManager(HttpRequester owner)
    {
        this.owner = owner;
    }

    /**
     * A fresh TrustManagerFactory is built on every call, so each check uses the current system
     * trust store and nothing is cached between calls.
     */
    private X509TrustManager platformTrustManager() throws CertificateException
    {
        try
        {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            // The first X509TrustManager the factory offers is used; other kinds of TrustManager
            // are skipped.
            for (TrustManager tm : tmf.getTrustManagers())
            {
                if (tm instanceof X509TrustManager)
                {
                    return (X509TrustManager) tm;
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            // Factory failures are rethrown as CertificateException, the only checked exception
            // the check methods may throw.
            throw new CertificateException(e);
        }
        // Reached when the factory offered no X509TrustManager at all; the check then fails rather
        // than passing silently.
        throw new CertificateException("No X509TrustManager available");
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        try
        {
            // getAcceptedIssuers cannot throw a checked exception, so a lookup failure turns into
            // an empty array instead.
            return platformTrustManager().getAcceptedIssuers();
        }
        catch (CertificateException e)
        {
            return new X509Certificate[0];
        }
    }

    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
    {
        // Platform errors propagate unchanged: an untrusted chain throws CertificateException to
        // the TLS handshake.
        platformTrustManager().checkServerTrusted(certs, authType);
    }

    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
    {
        platformTrustManager().checkClientTrusted(certs, authType);
    }
}
