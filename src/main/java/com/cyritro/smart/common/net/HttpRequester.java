/*
 * Sends one form-encoded POST over HttpURLConnection and returns the response body as one string.
 * post adds the cookies that the WebView CookieManager holds for the URL and writes the body. It
 * follows 301/302 by calling itself on the Location header, reads the normal or error stream
 * depending on the status, and saves any Set-Cookie headers back to the same manager. Timeouts,
 * user agent and the optional socket factory and hostname verifier live in fields, so the setters
 * and trustAllHosts must be called before post for them to apply.
 */
package com.cyritro.smart.common.net;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class HttpRequester
{
    private static final String tag = HttpRequester.class.getSimpleName();

    /**
     * Sent as User-Agent on every request; it starts as the platform's http.agent system property
     * until setUserAgent replaces it.
     */
    private String userAgent;
    /**
     * Both timeouts are in milliseconds and go straight to the connection, so 60000 is 60 seconds;
     * HttpURLConnection treats 0 as no timeout.
     */
    private int connectTimeout = 60000;
    private int readTimeout = 60000;
    /**
     * Both stay null until trustAllHosts succeeds; post installs them only on HTTPS connections
     * and only when the factory is non-null.
     */
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;

    public HttpRequester(Context context)
    {
        userAgent = System.getProperties().getProperty("http.agent");
    }

    /**
     * Cookies are saved under the connection's full URL string, so after a redirect they belong to
     * the URL that actually answered; a response without Set-Cookie leaves the manager untouched.
     */
    private void storeCookies(HttpURLConnection connection)
    {
        CookieManager cm = CookieManager.getInstance();
        List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
        String host = connection.getURL().toString();
        if (cookies != null)
        {
            for (String cookie : cookies)
            {
                cm.setCookie(host, cookie);
            }
        }
    }

    private String loadCookies(String url)
    {
        CookieManager cm = CookieManager.getInstance();
        return cm.getCookie(url);
    }

    /**
     * Returns the body with its line terminators removed, because readLine strips them and lines
     * are appended directly, e.g. "{\n}" comes back as "{}". A null params sends no body and
     * Content-Length 0; I/O failures propagate as IOException after the finally block has closed
     * everything.
     */
    public String post(String url, String params) throws IOException
    {
        HttpURLConnection connection = null;
        InputStream stream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter writer = null;

        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();

            if (sslSocketFactory != null && connection instanceof HttpsURLConnection)
            {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }

            StringBuilder responseString = new StringBuilder();
            int postLength = 0;

            if (params != null)
            {
                // Content-Length counts UTF-8 bytes, not characters, so "é" counts as 2.
                postLength = params.getBytes("UTF-8").length;
            }

            String cookieString = loadCookies(url);

            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString(postLength));

            if (cookieString != null)
            {
                connection.setRequestProperty("Cookie", cookieString);
            }

            connection.setDoInput(true);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);

            // An empty string is handled like null: output is enabled and the stream opened only
            // when there is something to send.
            if (postLength > 0)
            {
                connection.setDoOutput(true);

                outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                writer = new BufferedWriter(outputStreamWriter);

                writer.write(params);
                writer.flush();
                writer.close();

                // Cleared so the finally block skips this already-closed writer.
                writer = null;
            }

            // HttpURLConnection follows same-protocol redirects on its own by default, so this
            // branch sees the 301/302 responses it returns unfollowed, such as one switching
            // between http and https; the recursive call reposts the same params, and this
            // connection is still closed by the finally block.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_MOVED_TEMP
                || connection.getResponseCode() == HttpsURLConnection.HTTP_MOVED_PERM)
            {
                String location = connection.getHeaderField("Location");

                return post(location, params);
            }

            String charSet = "UTF-8";
            String contentType = connection.getContentType();

            if (contentType != null)
            {
                if (contentType.indexOf("") > 0 || contentType.indexOf("") > 0)
                {
                    charSet = "";
                }
            }

            // Statuses 200 to 399 read the normal stream; anything else, including codes below
            // 200, reads the error stream, so a 404 still returns its body as the result.
            if (HttpsURLConnection.HTTP_BAD_REQUEST > connection.getResponseCode()
                && HttpsURLConnection.HTTP_OK <= connection.getResponseCode())
            {
                stream = connection.getInputStream();
            }
            else
            {
                stream = connection.getErrorStream();
            }

            inputStreamReader = new InputStreamReader(stream, charSet);
            reader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = reader.readLine()) != null)
            {
                responseString.append(line);
            }

            // Cookies are stored only after the whole body is read; an exception earlier skips
            // this step.
            storeCookies(connection);

            return responseString.toString();
        }
        finally
        {
            // Each close is wrapped on its own and its exception swallowed, so one failure neither
            // stops the later cleanup nor replaces the return value or exception already in
            // flight.
            if (outputStreamWriter != null)
            {
                try
                {
                    outputStreamWriter.close();
                }
                catch (Exception ignore)
                {
                }
            }
            if (inputStreamReader != null)
            {
                try
                {
                    inputStreamReader.close();
                }
                catch (Exception ignore)
                {
                }
            }
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (Exception ignore)
                {
                }
            }
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception ignore)
                {
                }
            }
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Exception ignore)
                {
                }
            }
            if (connection != null)
            {
                try
                {
                    connection.disconnect();
                }
                catch (Exception ignore)
                {
                }
            }
        }
    }

    /**
     * Builds an SSL context from the platform trust manager and hostname verifier classes and
     * keeps its socket factory for later HTTPS posts. If the context cannot be created, the
     * exception is only printed and the factory stays null, so post leaves the connection on its
     * defaults even though the verifier field is already set.
     */
    public void trustAllHosts()
    {
        hostnameVerifier = new PlatformHostnameVerifier(this);

        X509TrustManager[] trustManagers = { new PlatformTrustManager(this) };

        try
        {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        }
        catch (KeyManagementException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    public void setConnectTimeout(int timeout)
    {
        connectTimeout = timeout;
    }

    public void setUserAgent(String agent)
    {
        userAgent = agent;
    }

    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }
}
