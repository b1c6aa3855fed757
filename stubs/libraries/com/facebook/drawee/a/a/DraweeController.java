/*
 * Stand-in for the image library's controller, written for this app: the request whose image a
 * SimpleDraweeView shows.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class DraweeController {
    public final b_2 request;

    DraweeController(b_2 request) {
        this.request = request;
    }
}
