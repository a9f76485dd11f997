// Stand-in for OkGo 3's BitmapCallback: decodes the body as a Bitmap (null if it is not an image).
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapCallback extends AbsCallback<Bitmap> {
    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Throwable {
        try (okhttp3.Response r = response) {
            return BitmapFactory.decodeStream(r.body().byteStream());
        }
    }
}
