/*
 * Base class for a queued network request of response type T: it holds the method, the URL, the
 * error listener, the retry policy and the cache and cancel flags. Requests order themselves for a
 * priority queue through compareTo, higher Priority first and then lower sequence first, so
 * setSequence must run before any two requests are compared. addMarker either logs tagged events
 * or, when marker logging is off, records the time of the first marker.
 */
package com.android.volley;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

public abstract class Request<T> implements Comparable<Request<T>> {

    private final VolleyLog.MarkerLog eventLog = VolleyLog.MarkerLog.ENABLED ? new VolleyLog.MarkerLog() : null;

    private final int method;

    private final String url;

    private final int trafficStatsTag;

    private final Response.ErrorListener errorListener;

    private Integer sequence;

    private RequestQueue requestQueue;

    private RetryPolicy retryPolicy;

    private boolean shouldCache = true;

    private boolean canceled = false;

    private boolean responseDelivered = false;

    private long requestStartTime = 0;

    private Cache.Entry cacheEntry = null;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
        setRetryPolicy(new DefaultRetryPolicy());

        // The tag is the hash code of the URL's host, or 0 for a null or empty URL; it is computed
        // once and then returned by getTrafficStatsTag.
        trafficStatsTag = TextUtils.isEmpty(url) ? 0 : Uri.parse(url).getHost().hashCode();
    }

    public int getTrafficStatsTag() {
        return trafficStatsTag;
    }

    @Override
    public int compareTo(Request<T> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();
        // Equal priorities fall back to insertion order, so sequence 3 sorts before 7 because 3 -
        // 7 is negative; otherwise the operands are reversed, so this HIGH (ordinal 2) against
        // NORMAL (1) gives 1 - 2 = -1 and HIGH comes first.
        return left == right ?
                this.sequence - other.sequence :
                right.ordinal() - left.ordinal();
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void addMarker(String tag) {
        if (VolleyLog.MarkerLog.ENABLED) {
            eventLog.add(tag, Thread.currentThread().getId());
        } else if (requestStartTime == 0) {
            requestStartTime = SystemClock.elapsedRealtime();
        }
    }

    public String getUrl() {
        return url;
    }

    public String getOriginUrl() {
        return getUrl();
    }

    public void cancel() {
        canceled = true;
    }

    public final boolean shouldCache() {
        return shouldCache;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public String toString() {
        String trafficStatsTag = "" + Integer.toHexString(getTrafficStatsTag());
        return (canceled ? "" : "[ ] ") + getUrl() + " " + trafficStatsTag + " "
                 + getPriority() + " " + sequence;
    }

    public enum Priority { LOW, NORMAL, HIGH, IMMEDIATE }
}
