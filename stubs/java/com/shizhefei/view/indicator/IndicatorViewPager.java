// Stand-in for com.shizhefei.view.indicator.IndicatorViewPager of the ViewPagerIndicator library
// (com.shizhefei:ViewPagerIndicator), which no registry serves: joins a ScrollIndicatorView to a ViewPager
// (a tab tap turns the page, a page change selects the tab), with the fragment adapter that feeds both.
package com.shizhefei.view.indicator;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class IndicatorViewPager {

    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;

    public IndicatorViewPager(ScrollIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        viewPager.setAdapter(adapter.pagerAdapter);
        indicatorView.setTabs(adapter, position -> viewPager.setCurrentItem(position));
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Pages are fragments, made once each by getFragmentForPage and kept by the FragmentManager; each page's
     * fragment gets setUserVisibleHint(true) when its page becomes the current one.
     */
    public static abstract class IndicatorFragmentPagerAdapter {

        private final SparseArray<Fragment> fragments = new SparseArray<>();
        private Fragment currentFragment;
        private final FragmentPagerAdapter pagerAdapter;

        @SuppressWarnings("deprecation")
        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    Fragment fragment = (Fragment) super.instantiateItem(container, position);
                    fragments.put(position, fragment);
                    return fragment;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    fragments.remove(position);
                    super.destroyItem(container, position, object);
                }

                @Override
                public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    super.setPrimaryItem(container, position, object);
                    currentFragment = (Fragment) object;
                }
            };
        }

        public abstract int getCount();

        public abstract Fragment getFragmentForPage(int position);

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /** The fragment of the page shown now, or null before the pager has laid out its pages. */
        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        /** The fragment made for the page at position, or null if the pager has not made it (or dropped it). */
        public Fragment getExitFragment(int position) {
            return fragments.get(position);
        }
    }
}
