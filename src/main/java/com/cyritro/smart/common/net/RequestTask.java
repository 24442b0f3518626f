/*
 * Runs one HttpRequester POST on an AsyncTask background thread and delivers the outcome to a
 * RequestCallback on the main thread. request checks for an active network, configures a fresh
 * HttpRequester from this task's fields, posts the first execute argument as the body and parses
 * the reply as a JSONObject. doInBackground returns the resulting RequestResult, and onPostExecute
 * passes it, with the constructor params, to the callback. The setters must run before execute,
 * because the fields are read only in the background step.
 */
package com.cyritro.smart.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask extends AsyncTask<String, Void, RequestResult>
{
    private static final String tag = RequestTask.class.getSimpleName();

    private String url;
    private String params;
    private Context context;
    private RequestCallback callback;
    private String customUserAgent;
    private boolean trustAllCerts;
    private int connectTimeout = 60000;
    private int readTimeout = 60000;

    public RequestTask(Context ctx, String requestUrl, String requestParams, RequestCallback cb)
    {
        context = ctx;
        url = requestUrl;
        params = requestParams;
        callback = cb;
    }

    /**
     * The varargs here shadow the params field: the posted body is the first execute argument, or
     * null when execute gets none, while the field is only handed back to the callback.
     */
    protected RequestResult request(String... params)
    {
        RequestResult result;

        ConnectivityManager conn_mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo current_network = conn_mgr.getActiveNetworkInfo();

        // With no active network nothing is sent, and the result carries null JSON and the offline
        // error code.
        if (current_network == null)
        {
            result = new RequestResult(this, null, "");
        }
        else
        {
            JSONObject json = null;
            String code = null;
            String results = null;

            try
            {
                String postData = null;

                if (params.length != 0)
                {
                    postData = params[0];
                }

                // A new requester per call means its timeouts, agent and TLS setup come only from
                // this task's fields.
                HttpRequester requester = new HttpRequester(context);

                requester.setConnectTimeout(connectTimeout);
                requester.setReadTimeout(readTimeout);
                if (customUserAgent != null)
                {
                    requester.setUserAgent(customUserAgent);
                }
                if (trustAllCerts)
                {
                    requester.trustAllHosts();
                }

                results = requester.post(url, postData);
                // Throws JSONException when the body is not a JSON object, e.g. an HTML error page
                // or a JSON array; the catches below turn that into a failure result.
                json = new JSONObject(results);
            }
            catch (FileNotFoundException fnfe) { code = ""; fnfe.printStackTrace(); }
            catch (SocketTimeoutException ste) { code = ""; ste.printStackTrace(); }
            catch (SocketException se) { code = ""; se.printStackTrace(); }
            catch (MalformedURLException mue) { code = ""; mue.printStackTrace(); }
            catch (UnsupportedEncodingException uee) { code = ""; uee.printStackTrace(); }
            catch (ProtocolException pe) { code = ""; pe.printStackTrace(); }
            catch (UnknownHostException uhe) { code = ""; uhe.printStackTrace(); }
            catch (EOFException eofe) { code = ""; eofe.printStackTrace(); }
            catch (SSLHandshakeException she) { code = ""; she.printStackTrace(); }
            catch (SSLProtocolException spe) { code = ""; spe.printStackTrace(); }
            catch (SSLPeerUnverifiedException pue) { code = ""; pue.printStackTrace(); }
            catch (SSLKeyException ske) { code = ""; ske.printStackTrace(); }
            catch (SSLException se) { code = ""; se.printStackTrace(); }
            catch (InterruptedIOException iioe) { code = ""; iioe.printStackTrace(); }
            catch (ClosedChannelException ccce) { code = ""; ccce.printStackTrace(); }
            catch (HttpRetryException hre) { code = ""; hre.printStackTrace(); }
            catch (IOException ie) { code = ""; ie.printStackTrace(); }
            catch (JSONException je) { code = ""; je.printStackTrace(); }
            catch (Exception e) { code = ""; e.printStackTrace(); }

            // Every catch sets code, so code stays null only when posting and parsing both
            // succeed, and json stays null on any failure. The catches run from narrow to broad
            // (SSLHandshakeException before SSLException, SocketTimeoutException before
            // InterruptedIOException, all before IOException and Exception), because Java rejects
            // a subclass catch placed after its supertype.
            result = new RequestResult(this, json, code);
        }

        return result;
    }

    public void setConnectTimeout(int timeout)
    {
        connectTimeout = timeout;
    }

    /**
     * Called on the main thread from onPostExecute; it hands over the constructor's params, not
     * the execute arguments, and drops the result when no callback was given.
     */
    protected void deliverResult(RequestResult result)
    {
        if (callback != null)
        {
            callback.onRequestComplete(params, result);
        }
    }

    @Override
    protected RequestResult doInBackground(String... args)
    {
        return request(args);
    }

    /**
     * AsyncTask calls onCancelled instead of this method for a cancelled task, so a cancelled
     * request never reaches the callback.
     */
    @Override
    protected void onPostExecute(RequestResult result)
    {
        deliverResult(result);
    }

    public void setUserAgent(String agent)
    {
        customUserAgent = agent;
    }

    /**
     * Only true makes request call trustAllHosts on its requester; false leaves the connection's
     * TLS defaults in place.
     */
    public void setTrustAllCerts(boolean trust)
    {
        trustAllCerts = trust;
    }

    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }
}
