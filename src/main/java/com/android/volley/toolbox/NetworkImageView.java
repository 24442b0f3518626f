/*
 * ImageView that fetches its bitmap from a URL through an ImageLoader and shows a default or error
 * resource in the meantime. setImageUrl stores the URL and the loader and tries a load, and
 * onLayout tries again once the view has a size. loadImageIfNecessary keeps at most one
 * ImageLoader.ImageContainer in mImageContainer. It reuses that container when the URL is
 * unchanged, and cancels it when the URL changes or becomes empty, or when the view leaves the
 * window.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {

    private ImageLoader mImageLoader;

    private String mUrl;
    private int    mErrorImageId;
    int            mDefaultImageId;


    /**
     * Handle for the request in flight or finished; its request URL is compared with mUrl so that
     * a repeated load is skipped.
     */
    private ImageLoader.ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    private void setDefaultImage() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // A view with zero width and height is not laid out yet, so loading waits for onLayout,
        // unless both layout dimensions are WRAP_CONTENT, where the size would stay zero until an
        // image exists.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // An empty URL cancels any pending request and shows the default image instead of loading
        // anything.
        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImage();
            return;
        }

        // The same URL as the current container means the request is already in flight or done, so
        // nothing is reissued; a different URL cancels the old request and shows the default until
        // the new bitmap arrives.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                return;
            } else {
                mImageContainer.cancelRequest();

                setDefaultImage();
            }
        }

        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            public void onErrorResponse(VolleyError error) {
                if (mErrorImageId != 0) setImageResource(mErrorImageId);
            }
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A null bitmap falls back to the default resource when one is set.
                if (response.getBitmap() != null) setImageBitmap(response.getBitmap());
                else if (mDefaultImageId != 0) setImageResource(mDefaultImageId);
            }
        };

        mImageContainer = mImageLoader.get(mUrl, listener);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach and clearing the container lets a later layout pass start the load
        // again instead of skipping it as already loaded.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

}
