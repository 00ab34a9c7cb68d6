package com.up72.library.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A minimal banner: one page per image url, no auto-scroll. A tap on a page is passed on as a
 * click on the banner itself, so its OnClickListener gets it and can read getCurrentPosition().
 */
public class BannerView extends ViewPager {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String[] urls) {
        // A fresh adapter each time, so pages already built are not kept with stale images.
        setAdapter(new BannerAdapter(urls == null ? new String[0] : urls));
    }

    public int getCurrentPosition() {
        return getCurrentItem();
    }

    private class BannerAdapter extends PagerAdapter {

        private final String[] mUrls;

        BannerAdapter(String[] urls) {
            this.mUrls = urls;
        }

        @Override
        public int getCount() {
            return mUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerView.this.performClick();
                }
            });
            Glide.with(getContext()).load(mUrls[position]).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
