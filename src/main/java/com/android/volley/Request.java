package com.android.volley;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

public abstract class Request<T> implements Comparable {

    private final l eventLog = l.a ? new l() : null;

    private final int method;

    private final String url;

    private final int trafficStatsTag;

    private final h errorListener;

    private Integer sequence;

    private f listener;

    private j retryPolicy;

    private boolean shouldCache = true;

    private boolean canceled = false;

    private boolean responseDelivered = false;

    private long requestStartTime = 0;

    private b cacheEntry = null;

    public Request(int method, String url, h listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
        a(new c());

        trafficStatsTag = TextUtils.isEmpty(url) ? 0 : Uri.parse(url).getHost().hashCode();
    }

    public int getTrafficStatsTag() {
        return trafficStatsTag;
    }

    public int a(Request<T> other) {
        e left = this.getPriority();
        e right = other.getPriority();
        return left == right ?
                this.sequence - other.sequence :
                right.ordinal() - left.ordinal();
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void a(f response) {
        this.listener = response;
    }

    public void a(j retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void addMarker(String tag) {
        if (l.a) {
            eventLog.a(tag, Thread.currentThread().getId());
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

    @Override
    public int compareTo(Object other) {
        return this.a((Request) other);
    }

    public void cancel() {
        canceled = true;
    }

    public final boolean e() {
        return shouldCache;
    }

    public e getPriority() {
        return e.NORMAL;
    }

    public String toString() {
        String trafficStatsTag = "" + Integer.toHexString(getTrafficStatsTag());
        return (canceled ? "" : "[ ] ") + getUrl() + " " + trafficStatsTag + " "
                 + getPriority() + " " + sequence;
    }
}
