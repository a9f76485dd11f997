// Stand-in for ImageWatcher's helper (not served here): shows an ImageWatcher in a full-screen
// dialog over the activity; a tap or back closes it.
package com.github.ielse.imagewatcher;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.ImageView;

import java.util.List;

public class ImageWatcherHelper {
    private final Activity holder;
    private final ImageWatcher.Loader loader;

    private ImageWatcherHelper(Activity activity, ImageWatcher.Loader l) {
        holder = activity;
        loader = l;
    }

    public static ImageWatcherHelper with(Activity activity, ImageWatcher.Loader l) {
        return new ImageWatcherHelper(activity, l);
    }

    public void show(ImageView i, SparseArray<ImageView> imageGroup, List<Uri> urlList) {
        ImageWatcher watcher = new ImageWatcher(holder);
        watcher.setLoader(loader);
        if (!watcher.show(i, imageGroup, urlList)) return;
        Dialog dialog = new Dialog(holder, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        watcher.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(watcher);
        dialog.show();
    }
}
