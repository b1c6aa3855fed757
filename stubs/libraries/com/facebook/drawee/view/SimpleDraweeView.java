/*
 * Stand-in for the image library's image view, written for this app from its callers: setting a
 * controller shows its image, a drawable resource at once, a URI read and decoded in the
 * background.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.DraweeController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        if (controller.request.uri == null) {
            setImageResource(controller.request.resourceId);
            return;
        }
        final Uri uri = controller.request.uri;
        new Thread(() -> {
            try (InputStream in = uri.getScheme().startsWith("http") ? new URL(uri.toString()).openStream()
                    : getContext().getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> {
                    if (this.controller == controller) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (IOException ex) {
                Log.w("SimpleDraweeView", "Cannot read " + uri, ex);
            }
        }).start();
    }
}
