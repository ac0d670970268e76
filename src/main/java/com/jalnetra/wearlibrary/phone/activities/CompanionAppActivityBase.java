/*
 * Builds the phone-side companion screen for a watch app. setContent picks a plain or a drawer
 * layout, shows install status text, starts a cycling watch-face preview and fills a banner with
 * icons of other released apps that open their store page. A nested View draws a circular floating
 * action button and adds it to the activity's main container. License updates registered in
 * onCreate reach the overridable onUpdateLicensed, and activity results are passed on to the
 * in-app shop. setContent must run before setDrawerSubTitle, openDrawer, addDrawerAction or
 * addFloatingButton, because those read views or fields that it sets up.
 */
package com.jalnetra.wearlibrary.phone.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.Analytics;
import com.jalnetra.wearlibrary.phone.features.InstallStatus;
import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.jalnetra.wearlibrary.phone.marketing.JalnetraWearApps;
import com.jalnetra.wearlibrary.phone.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.marketing.PlayStore;
import com.jalnetra.wearlibrary.phone.util.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class CompanionAppActivityBase extends ActionBarActivity {
    /**
     * Assigned only in the drawer branch of setContent; with drawerLayoutResId 0 both drawer
     * fields stay null.
     */
    private DrawerLayout drawer;
    private Toolbar drawerToolbar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The isDestroyed check keeps a license update that arrives after the activity has ended
        // from touching its menu; otherwise the update goes to the overridable onUpdateLicensed.
        LicenseState.setOnUpdateLicensedListenerListener(
                this, new LicenseState.OnUpdateLicensedListener() {
            @Override
            public void onUpdateLicensed() {
                if (!isDestroyed()) {
                    CompanionAppActivityBase.this.onUpdateLicensed();
                }
            }
        });
    }

    /**
     * Passing 0 for the drawer layout and title selects the plain layout without a drawer.
     */
    protected void setContent(final int appNameResId, final int appIconResId, int installTime, final int[] screenshotsResIds) {
        setContent(0, 0, appNameResId, appIconResId, installTime, screenshotsResIds);
    }

    /**
     * With the empty screenshot array the preview shows only the generated start image and never
     * cycles.
     */
    protected void setContent(final int appNameResId, final int appIconResId, int installTime) {
        setContent(0, 0, appNameResId, appIconResId, installTime, new int[0]);
    }

    /**
     * Drawer variant with no screenshots, so the watch preview stays on the start image.
     */
    protected void setContent(final int drawerLayoutResId, final int drawerTitleResId, final int appNameResId, final int appIconResId, final int installTime) {
        setContent(drawerLayoutResId, drawerTitleResId, appNameResId, appIconResId, installTime, new int[0]);
    }

    /**
     * A nonzero drawerLayoutResId selects the drawer layout and fills its content area; 0 selects
     * the plain layout. Either layout must provide every view id looked up below.
     */
    protected void setContent(final int drawerLayoutResId, final int drawerTitleResId, final int appNameResId, final int appIconResId, final int installTime, final int[] screenshotsResIds) {
        if (drawerLayoutResId != 0) {
            super.setContentView(R.layout.activity_app_drawer);
            final Toolbar toolbar = (Toolbar) findViewById(R.id.appToolbar);
            setSupportActionBar(toolbar);
            drawer = (DrawerLayout) findViewById(R.id.appDrawerLayout);
            setSupportActionBar(toolbar);
            final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            // syncState matches the toolbar's toggle icon to the drawer's current open or closed
            // state.
            toggle.syncState();

            final LinearLayout drawerContent = (LinearLayout) findViewById(R.id.appDrawerContent);
            // Cleared first so the drawer holds only the caller's layout and nothing left over in
            // the container.
            drawerContent.removeAllViews();
            LayoutInflater.from(this).inflate(drawerLayoutResId, drawerContent);

            drawerToolbar = (Toolbar) findViewById(R.id.appDrawerToolbar);
            drawerToolbar.setTitle(drawerTitleResId);
        } else {
            super.setContentView(R.layout.activity_app);
            final Toolbar toolbar = (Toolbar) findViewById(R.id.appToolbar);
            setSupportActionBar(toolbar);
        }

        // On KitKat (API 19) and earlier, the watch background gets an extra shadow drawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.appWatchImageBackground).setBackgroundResource(R.drawable.watch_bg_shadow);
        }

        final TextView statusText = (TextView) findViewById(R.id.appStatusText);

        // Each status change replaces the text. LinkMovementMethod makes links inside the status
        // title clickable.
        getInstallStatus().checkInstallStatus(installTime, appNameResId, new InstallStatus.Callback() {
            @Override
            public void onStatusChanged(int stateId, String statusTitle, String statusMessage) {
                statusText.setText(statusTitle);
                statusText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

        Analytics.logPhoneProperties(this);

        startWatchImageAnimation(screenshotsResIds, appIconResId, appNameResId);

        final LinearLayout banner = (LinearLayout) findViewById(R.id.appBanner);
        // Skips this app's own package and any app not yet released. For example, with density 2.0
        // each icon is 100 px square with a 10 px right margin.
        for (final JalnetraWearApps.App app : JalnetraWearApps.ALL_APPS) {
            if (!app.packageName.equals(getPackageName()) && app.isReleased) {
                final ImageView iv = new ImageView(this);
                iv.setImageResource(app.icon);

                int size = (int) (50 * getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = (int) (5 * getResources().getDisplayMetrics().density);

                banner.addView(iv, lp);

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayStore.showApp(CompanionAppActivityBase.this, app, "banner");
                    }
                });
            }
        }
    }

    /**
     * The generated icon-and-name image always sits at index 0, followed by the screenshots in the
     * given order. With only that one image the cycle is never started.
     */
    private void startWatchImageAnimation(int[] screenshotsResIds, int appIconResId, int appNameResId) {
        final List<Bitmap> watchImages = new ArrayList<>();
        watchImages.add(createStartWatchImage(appIconResId, appNameResId));
        for (int i = 0; i < screenshotsResIds.length; i++) {
            watchImages.add(BitmapHelper.createRoundBitmap(this, screenshotsResIds[i]));
        }
        ImageView iv2 = (ImageView) findViewById(R.id.appWatchImage2);
        iv2.setImageBitmap(watchImages.get(0));

        if (watchImages.size() > 1) {
            continueWatchImageAnimation(watchImages, 0);
        }
    }

    /**
     * Draws a 230 dp circular white face with the icon and app name. At density 2.0: size 460 px,
     * a 110 px icon spanning x 80–190 and y 175–285, and text 36 px high starting at x 200 with
     * its baseline at 230 + 18 = 248, roughly centred vertically.
     */
    private Bitmap createStartWatchImage(int iconResId, int titleResID) {
        float density = getResources().getDisplayMetrics().density;
        final int size = (int) (230 * density);
        final int iconSize = (int) (55 * density);
        final int iconLeftPosition = (int) (40 * density);
        final int textLeftPosition = (int) (100 * density);
        final int textSize = (int) (18 * density);

        Bitmap res = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        res.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(res);

        Path path = new Path();
        // The corner radius equals half the side, so the rounded rectangle becomes a full circle,
        // and clipping to it makes every later draw round.
        path.addRoundRect(new RectF(0, 0, size, size), size / 2, size / 2, Path.Direction.CW);
        canvas.clipPath(path);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        canvas.drawRect(0, 0, size, size, paint);

        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The icon is scaled from its full source size into the square destination rectangle,
        // whatever its original pixel size.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), iconResId);
        canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                new RectF(iconLeftPosition, size / 2 - iconSize / 2, iconLeftPosition + iconSize, size / 2 + iconSize / 2),
                bitmapPaint);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff333333);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));

        canvas.drawText(getString(titleResID),
                textLeftPosition,
                size / 2 + textSize / 2,
                textPaint);

        return res;
    }

    /**
     * Every 2000 ms, appWatchImage1 shows image i while appWatchImage2 shows the next image and
     * fades in from 0 to 1 over 500 ms. The index wraps, so with three images it runs 0→1→2→0.
     * Each run schedules the next one, and the chain ends once the activity is destroyed. The
     * Handler posts to the thread that calls this method.
     */
    private void continueWatchImageAnimation(final List<Bitmap> watchImages, final int i) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    final int j = (i == watchImages.size() - 1) ? 0 : i + 1;
                    ImageView iv1 = (ImageView) findViewById(R.id.appWatchImage1);
                    ImageView iv2 = (ImageView) findViewById(R.id.appWatchImage2);

                    iv1.setImageBitmap(watchImages.get(i));
                    iv2.setImageBitmap(watchImages.get(j));
                    iv2.setAlpha(0.0f);
                    iv2.animate().alpha(1.0f).setDuration(500).start();

                    continueWatchImageAnimation(watchImages, j);
                }
            }
        }, 2000);
    }

    /**
     * Only valid in the drawer variant of setContent, where drawerToolbar is assigned.
     */
    protected void setDrawerSubTitle(String title) {
        drawerToolbar.setSubtitle(title);
    }

    /**
     * Only valid in the drawer variant. Opens the drawer from the start edge, which is left in
     * left-to-right layouts.
     */
    protected void openDrawer() {
        drawer.openDrawer(Gravity.START);
    }

    /**
     * Results are passed on so the shop can finish its purchase flows. When no shop instance
     * exists they are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (InAppShop.getInstance() != null) {
            InAppShop.getInstance().onShopActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rebuilds the options menu so items can reflect the new license. Subclasses may override
     * this, and it is only called while the activity is not destroyed.
     */
    protected void onUpdateLicensed() {
        invalidateOptionsMenu();
    }

    protected void showShop(String source) {
        if (InAppShop.getInstance() != null) {
            InAppShop.getInstance().showShop(this, source);
        }
    }

    protected boolean isFullVersion() {
        return LicenseState.isFullVersion(this);
    }

    /**
     * Connection.get resolves the InstallStatus feature for this context. setContent uses it to
     * start the status check.
     */
    protected InstallStatus getInstallStatus() {
        return Connection.get(this, InstallStatus.class);
    }

    /**
     * Adds a drawer-toolbar item that always shows as an action. A click runs the given Runnable
     * and returns true, so the click counts as handled.
     */
    protected void addDrawerAction(int iconResID, int titleResID, final Runnable run) {
        drawerToolbar.getMenu().add(titleResID).setIcon(iconResID).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                run.run();
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * create adds the button to the layout but returns it GONE, so it appears only once it is made
     * visible here.
     */
    protected void addFloatingButton(int iconResID, final View.OnClickListener listener) {
        View fab = FloatingActionButton.create(this, iconResID, listener);
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Custom View that draws a filled, shadowed circle with a bitmap icon in its middle. mHidden
     * tracks the scale-out and scale-in animations so repeated hide or show calls do nothing.
     */
    private static class FloatingActionButton extends View {

        /**
         * Shared across instances; only the show and hide animations use them.
         */
        static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        Bitmap mBitmap;
        Context context;
        Paint mButtonPaint;
        Paint mDrawablePaint;
        boolean mHidden = false;

        /**
         * Gives a 64 dp button at the bottom right, with 10 dp right and 110 dp bottom margins, in
         * the primary color.
         */
        public static View create(Activity activity, int iconResID, final View.OnClickListener listener) {
            FloatingActionButton fab = new Builder(activity)
                    .withDrawable(new BitmapDrawable(BitmapFactory.decodeResource(activity.getResources(), iconResID)))
                    .withButtonColor(activity.getResources().getColor(R.color.colorPrimary))
                    .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                    .withMargins(0, 0, 10, 110)
                    .create();
            fab.setOnClickListener(listener);
            fab.setVisibility(View.GONE);
            return fab;
        }

        public static class Builder {
            private final Activity activity;
            Drawable drawable;
            int gravity = Gravity.BOTTOM | Gravity.RIGHT;
            int color = Color.WHITE;
            int size = 0;
            float scale = 0.0f;
            private FrameLayout.LayoutParams params;

            /**
             * The density is read once and used for every dp conversion. At density 1.5 the
             * default size is 64 × 1.5 + 0.5 = 96.5, which truncates to 96 px.
             */
            public Builder(Activity context) {
                scale = context.getResources().getDisplayMetrics().density;
                size = convertToPixels(64, scale);
                params = new FrameLayout.LayoutParams(size, size);
                params.gravity = gravity;
                this.activity = context;
            }

            public Builder withGravity(int gravity) {
                this.gravity = gravity;
                return this;
            }

            public Builder withMargins(int left, int top, int right, int bottom) {
                params.setMargins(convertToPixels(left, scale), convertToPixels(top, scale), convertToPixels(right, scale), convertToPixels(bottom, scale));
                return this;
            }

            public Builder withDrawable(Drawable drawable) {
                this.drawable = drawable;
                return this;
            }

            public Builder withButtonColor(int color) {
                this.color = color;
                return this;
            }

            /**
             * Replaces params with new square params, so margins set earlier are not carried over;
             * call this before withMargins. Gravity is reapplied in create, so its order does not
             * matter.
             */
            public Builder withButtonSize(int size) {
                size = convertToPixels(size, scale);
                this.params = new FrameLayout.LayoutParams(size, size);
                return this;
            }

            /**
             * Applies the color and drawable, copies gravity into params and attaches the button
             * to R.id.appMain. That id must be a ViewGroup in the layout already set by
             * setContent.
             */
            @SuppressWarnings("ResourceType")
            public FloatingActionButton create() {
                final FloatingActionButton button = new FloatingActionButton(activity);
                button.setFloatingActionButtonColor(color);
                button.setFloatingActionButtonDrawable(drawable);
                params.gravity = gravity;
                ViewGroup root = (ViewGroup) activity.findViewById(R.id.appMain);
                root.addView(button, params);
                return button;
            }

            /**
             * Adding 0.5 before truncation rounds positive values to the nearest pixel. For
             * example, 110 dp at density 1.5 gives 165.5, which becomes 165.
             */
            private int convertToPixels(int dp, float scale) {
                return (int) (dp * scale + 0.5f);
            }
        }

        public FloatingActionButton(Context context) {
            super(context);
            this.context = context;
            // Opaque white, used until a real color is set.
            init(Color.WHITE);
        }

        public void setFloatingActionButtonColor(int FloatingActionButtonColor) {
            init(FloatingActionButtonColor);
        }

        /**
         * The drawable must be a BitmapDrawable, because only its bitmap is kept and drawn.
         */
        public void setFloatingActionButtonDrawable(Drawable FloatingActionButtonDrawable) {
            mBitmap = ((BitmapDrawable) FloatingActionButtonDrawable).getBitmap();
            invalidate();
        }

        /**
         * setWillNotDraw(false) makes onDraw run for this plain View. The software layer is used
         * because shadow layers on shapes need software rendering. Each call rebuilds both paints.
         */
        public void init(int FloatingActionButtonColor) {

            setWillNotDraw(false);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mButtonPaint.setColor(FloatingActionButtonColor);
            mButtonPaint.setStyle(Paint.Style.FILL);
            // Soft shadow with radius 10, offset 3.5 px downward, in black at alpha 100 of 255.
            mButtonPaint.setShadowLayer(10.0f, 0.0f, 3.5f, Color.argb(100, 0, 0, 0));
            mDrawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            setClickable(true);
            // A radius of width / 2.6 leaves room for the shadow inside the view; at 96 px the
            // radius is about 36.9. The icon fills the middle 40% of the view, from 28.8 to 67.2
            // px on each axis.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 2.6), mButtonPaint);
            canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(getWidth() * 0.3f, getHeight() * 0.3f, getWidth() * 0.7f, getHeight() * 0.7f),
                    mDrawablePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Dims the button to 60% while pressed and restores it on release or cancel.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Restores full opacity on release or cancel; a press dims the button to 0.6.
                setAlpha(1f);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                setAlpha(0.6f);
            return super.onTouchEvent(event);
        }

        /**
         * Shrinks the button to zero over 100 ms with acceleration. mHidden flips right away, not
         * when the animation ends.
         */
        public void hideFloatingActionButton() {
            if (!mHidden) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.0f);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.playTogether(scaleX, scaleY);
                animSetXY.setInterpolator(accelerateInterpolator);
                animSetXY.setDuration(100);
                animSetXY.start();
                mHidden = true;
            }
        }

        /**
         * Grows the button back to full scale over 200 ms with overshoot. It only runs after a
         * hide.
         */
        public void showFloatingActionButton() {
            if (mHidden) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0.0f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 0.0f, 1.0f);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.playTogether(scaleX, scaleY);
                animSetXY.setInterpolator(overshootInterpolator);
                animSetXY.setDuration(200);
                animSetXY.start();
                mHidden = false;
            }
        }

        public boolean isHidden() {
            return mHidden;
        }
    }

    /**
     * Opens the community page with ACTION_VIEW. NO_HISTORY keeps the opened activity off the back
     * stack once the user leaves it, and CLEAR_WHEN_TASK_RESET drops it when the task is reset.
     */
    protected void showGPlusCommunity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String communityId = "000000000000000000000";
        intent.setData(Uri.parse("https://plus.google.com/communities/" + communityId));
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                        | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
