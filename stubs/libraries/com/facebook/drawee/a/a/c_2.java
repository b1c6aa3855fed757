/*
 * Stand-in for the image library's controller builder, written for this app from its callers:
 * a(request) sets the image to show, c() builds the controller.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
    private b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    /** A display option of the library that the callers turn off; this stand-in has none. */
    public c_2 a(boolean on) {
        return this;
    }

    /** The view's former controller, which the library reuses; this stand-in makes a new one. */
    public c_2 a(DraweeController oldController) {
        return this;
    }

    public DraweeController c() {
        return new DraweeController(request);
    }
}
