/*
 * Stand-in for the image library's request builder, written for this app from its callers: a
 * request for an image at a URI or in a drawable resource; a() builds it.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    public final Uri uri;
    public final int resourceId;

    private b_2(Uri uri, int resourceId) {
        this.uri = uri;
        this.resourceId = resourceId;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri, 0);
    }

    public static b_2 a(int resourceId) {
        return new b_2(null, resourceId);
    }

    /** The built request: this stand-in's builder holds nothing else. */
    public b_2 a() {
        return this;
    }
}
