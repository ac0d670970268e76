/*
 * A FrameLayout that stacks a centre-cropped background image under a ViewPager subclass whose
 * pages are the content views followed by the action views, held in two lists. The adapter maps
 * each page position into one list or the other, and the pager fades the background between a
 * content alpha and an action alpha as pages scroll. Callers fill the pager through getPager()
 * with setContentViews and setActionViews, and set the two alphas with setBackgroundAlpha.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full-screen background image under a horizontal pager: the content views first, then the action
 * views.
 */
public class ActionPagerActivityLayout extends FrameLayout {
    private ImageView background;
    private Pager pager;

    public ActionPagerActivityLayout(Context context) {
        super(context);
        init();
    }

    public ActionPagerActivityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        background = new ImageView(getContext());
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first so the pager is drawn on top of it.
        addView(background, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pager = new Pager(getContext());
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setBackgroundImage(int resId) {
        background.setImageResource(resId);
    }

    public Pager getPager() {
        return pager;
    }

    /**
     * An inner class, so its listeners and setters can reach the enclosing layout's background.
     */
    public class Pager extends ViewPager {
        private final List<View> contentViews = new ArrayList<View>();
        private final List<View> actionViews = new ArrayList<View>();
        /**
         * Both alphas start at 1, leaving the background fully opaque until setBackgroundAlpha is
         * called.
         */
        private float contentAlpha = 1f;
        private float actionAlpha = 1f;

        Pager(Context context) {
            super(context);
            setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return contentViews.size() + actionViews.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // The caller's views are the pages themselves, so each view object is its own
                    // page key, as isViewFromObject checks, and destroyItem removes the same view
                    // again.
                    View view = getPage(position);
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes every notifyDataSetChanged drop and re-add all pages,
                    // which the setters need because they replace whole lists.
                    return POSITION_NONE;
                }
            });
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    // Blends the alphas of the two pages around the scroll point; e.g. with 3
                    // content views, contentAlpha 1, actionAlpha 0.4, position 2 and offset 0.5,
                    // alpha is 1*0.5 + 0.4*0.5 = 0.7.
                    background.setAlpha(alphaAt(position) * (1 - offset) + alphaAt(position + 1) * offset);
                }
            });
        }

        private View getPage(int position) {
            // Positions below the content count index the content list and the rest the action
            // list after subtracting that count; e.g. with 3 content views, position 4 is the
            // second action view.
            return position < contentViews.size() ? contentViews.get(position)
                    : actionViews.get(position - contentViews.size());
        }

        private float alphaAt(int position) {
            return position < contentViews.size() ? contentAlpha : actionAlpha;
        }

        /**
         * Alpha of the background image while a content view, or an action view, is shown.
         */
        public void setBackgroundAlpha(float contentAlpha, float actionAlpha) {
            this.contentAlpha = contentAlpha;
            this.actionAlpha = actionAlpha;
            background.setAlpha(alphaAt(getCurrentItem()));
        }

        public void setContentViews(List<? extends View> views) {
            contentViews.clear();
            contentViews.addAll(views);
            getAdapter().notifyDataSetChanged();
            // The current item may now fall in the other list without any scroll happening, so the
            // alpha is applied here directly.
            background.setAlpha(alphaAt(getCurrentItem()));
        }

        public void setActionViews(View... views) {
            actionViews.clear();
            actionViews.addAll(Arrays.asList(views));
            getAdapter().notifyDataSetChanged();
        }

        public void showContentView(View view) {
            int position = contentViews.indexOf(view);
            // Views not in the content list are ignored.
            if (position >= 0) setCurrentItem(position);
        }
    }
}
