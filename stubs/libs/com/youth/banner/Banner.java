// Stand-in for Banner 1.4 (not served here; the served 2.x has another API): a ViewPager of the
// views the image loader makes, advanced every delayTime ms by a Handler once start() has run.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Banner 1.4, no indicator or title is drawn, and the loop is not seamless: after the last
 * slide the timer sets page 0, so the pager jumps back to the first slide instead of moving on to
 * a padded copy of it.
 */
public class Banner extends FrameLayout {
    private final ViewPager pager;
    private final List<View> views = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<?> images = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    private boolean autoPlay = true, started;
    private int delayTime = 2000;
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (views.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % views.size());
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images = imageUrls;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        views.clear();
        for (int i = 0; i < images.size(); i++) {
            // Banner 1.4 falls back to a plain ImageView when no loader is set; here start() with
            // any images throws unless setImageLoader ran first.
            View v = imageLoader.createImageView(getContext());
            if (v instanceof ImageView) ((ImageView) v).setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(getContext(), images.get(i), v);
            int position = i;
            v.setOnClickListener(x -> {
                if (listener != null) listener.OnBannerClick(position);
            });
            views.add(v);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        started = true;
        play(autoPlay);
        return this;
    }

    private void play(boolean on) {
        handler.removeCallbacks(task);
        if (on && started && autoPlay) handler.postDelayed(task, delayTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) play(false);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) play(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        play(false);
        super.onDetachedFromWindow();
    }
}
