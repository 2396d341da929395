/*
 * Shows a swipeable series of three full-screen images and routes the user onward from the last
 * one. onCreate clears the first_start preference, so the splash screen skips this page next time.
 * It then fills guideImages with drawable ids and attaches the pager adapter, which reads that
 * list, so the list must be filled before initViewPager runs. Tapping the last page opens the
 * login or home screen, chosen from the stored token and the station_completed flag, and then
 * closes this activity.
 */
package com.dratavia.poststation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dratavia.poststation.auth.LoginActivity;
import com.dratavia.poststation.main.HomeActivity;
import com.mybase.view.BaseActivity;

import config.FeatureFlags;
import app.listeners.ViewClickListener;
import app.logging.DebugLog;
import app.util.UserSession;
import app.util2.PrefsUtil;

import java.util.ArrayList;

/**
 * 引导页面
 */

public class GuideActivity extends BaseActivity {
    /**
     * Drawable resource ids in page order; the adapter's page count and positions come from this
     * list.
     */
    public ArrayList<Integer> guideImages = new ArrayList<>();
    //展示引导页内容
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Written as soon as the guide opens, so the flag is cleared even if the user never taps
        // through to the last page.
        PrefsUtil.putBoolean(GuideActivity.this, "first_start", false);
        setContentView(R.layout.guide_activity);
        guideImages.add(R.drawable.icon_page_one);
        guideImages.add(R.drawable.icon_page_two);
        guideImages.add(R.drawable.icon_page_three);
        initViewPager();
    }

    public final void initViewPager(){
        viewPager = findViewById(R.id.vp_img);
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
    }

    /**
     * Creates one inflated ImageView per list entry and adds it straight to the container; the
     * view itself is the page key, which isViewFromObject compares by identity.
     */
    public class GuidePagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return guideImages == null ? 0 : guideImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int resId = guideImages.get(position);
            // Inflated with a null parent, so the item layout root's layout attributes are ignored
            // and the container supplies default layout params when it adds the view.
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_image_layout, null);
            //最后一个点击跳转
            if(position == guideImages.size() - 1){
                imageView.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void handleClick(View v) {
						// A null or empty token sends the user to login; with a token,
						// station_completed decides between home and login.
						if (TextUtils.isEmpty(UserSession.getInstance().getToken(GuideActivity.this))) {
							openActivity(LoginActivity.class);
						} else if (PrefsUtil.getBoolean(GuideActivity.this, "station_completed", false)) {
							openActivity(HomeActivity.class);
						} else {
							openActivity(LoginActivity.class);
						}
                        // Closes the guide after navigating so Back does not return to it.
                        finish();
                    }
                });
            }
            imageView.setImageResource(resId);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view the pager no longer keeps.
            container.removeView((View) object);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed without calling super, so it cannot dismiss the guide; a log line is
        // written only when the feature flag is on.
        if (FeatureFlags.enabled) {
            DebugLog.debugVerbose(TAG, "SplashActivity onBackPressed");
        }
    }
}
