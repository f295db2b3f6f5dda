/*
 * Hands out cached drawables by URL and, on a miss, queues the URL once and starts up to two
 * download workers. The workers pull URLs through nextUrl, report each image through onImageLoaded
 * and leave through onLoaderDone. Every method locks this same instance, so the cache, queue,
 * request set and worker count change together.
 */
package com.bratebex.manager.move.app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Images by URL: the cached one, or null after queuing the URL for download.ImageLoader workers.
 * When an image arrives each listener gets message 1.
 */
public final class ImageLoader implements com.bratebex.manager.move.app.download.ImageLoader.ImageQueue {
    private static final int MAX_WORKERS = 2;

    private final Context context;
    private final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();
    private final LinkedList<String> queue = new LinkedList<String>();
    /**
     * URLs queued or being fetched, so a URL asked for again before its image arrives is not
     * queued a second time.
     */
    private final HashSet<String> requested = new HashSet<String>();
    private final ArrayList<Handler> listeners = new ArrayList<Handler>();
    /**
     * Workers started and not yet done; load starts a new one only while this is below
     * MAX_WORKERS.
     */
    private int workers = 0;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void addListener(Handler handler) {
        listeners.add(handler);
    }

    public synchronized void removeListener(Handler handler) {
        listeners.remove(handler);
    }

    public synchronized Drawable load(String url) {
        Drawable drawable = cache.get(url);
        // A null from the cache means not loaded yet, and add returns false for a URL already
        // requested, so a repeated miss just returns null.
        if (drawable == null && requested.add(url)) {
            queue.add(url);
            if (workers < MAX_WORKERS) {
                workers++;
                new com.bratebex.manager.move.app.download.ImageLoader(context, this).start();
            }
        }
        return drawable;
    }

    @Override
    public synchronized String nextUrl(com.bratebex.manager.move.app.download.ImageLoader imageLoader) {
        return queue.poll();
    }

    @Override
    public synchronized void onLoaderDone(com.bratebex.manager.move.app.download.ImageLoader imageLoader) {
        workers--;
    }

    @Override
    public synchronized void onImageLoaded(String url, Drawable drawable) {
        cache.put(url, drawable);
        // Forgetting the request once the image is cached lets a later miss ask for it again.
        requested.remove(url);
        for (Handler handler : listeners) {
            handler.sendEmptyMessage(1);
        }
    }
}
