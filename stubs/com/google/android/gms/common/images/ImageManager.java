/*
 * Stand-in for Play services' image loader, which fetches player pictures from Google's servers.
 * There are no such pictures here: it hands back the default picture at once, with the uri it was
 * given.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class ImageManager {

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context.getApplicationContext());
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri, int defaultResId) {
        // The uri's picture is never fetched, unlike Play services.
        listener.onImageLoaded(uri, context.getDrawable(defaultResId), false);
    }
}
