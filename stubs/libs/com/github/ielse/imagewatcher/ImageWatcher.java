// Stand-in for ImageWatcher (not served here): a black pager of the given images, each loaded
// through the Loader; a tap on an image clicks the watcher.
package com.github.ielse.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * The library animates from the tapped thumbnail and lets images be zoomed; this stub only pages
 * between plain FIT_CENTER images. show() returns false for a null or empty list. An image not
 * found in imageGroup starts at page 0, and a key past the list's end starts at its last page.
 */
public class ImageWatcher extends FrameLayout {
    public interface Loader {
        void load(Context context, Uri uri, LoadCallback lc);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    private final ViewPager pager;
    private Loader loader;

    public ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLoader(Loader l) {
        loader = l;
    }

    /** Shows urlList, starting at the key under which imageGroup holds i. */
    public boolean show(ImageView i, SparseArray<ImageView> imageGroup, List<Uri> urlList) {
        if (urlList == null || urlList.isEmpty()) return false;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urlList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(v -> performClick());
                container.addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                loader.load(getContext(), urlList.get(position), new LoadCallback() {
                    @Override
                    public void onResourceReady(Drawable resource) {
                        iv.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        iv.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        iv.setImageDrawable(errorDrawable);
                    }
                });
                return iv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        int index = imageGroup == null ? -1 : imageGroup.indexOfValue(i);
        pager.setCurrentItem(index < 0 ? 0 : Math.min(imageGroup.keyAt(index), urlList.size() - 1), false);
        return true;
    }
}
