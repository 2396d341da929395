/*
 * Hosts the inventory tab of HomeActivity: a search box above three swipeable pages, each a
 * PackListFragment told its status by page index. Every search entry point (the search button, the
 * IME search key and focus loss) ends in searchPages, which searches the current page and only
 * hands the keyword to the others; refreshPages splits its work the same way. The host activity is
 * held from onAttach to onDetach, and onHiddenChanged uses it to act only when the activity's
 * current index is 1. requestRefresh sets a flag that the next showing of the fragment consumes.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dratavia.poststation.R;
import com.dratavia.poststation.main.HomeActivity;
import com.dratavia.poststation.widget.ClearEditText;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import app.inventory.dialog.PackListFragment;
import app.util2.KeyboardUtil;
import app.util2.KeyboardVisibilityUtil;
import app.util2.ScreenUtil;
import app.util2.ToastUtil;
import app.activity.BaseFragment;
import app.listeners.ViewClickListener;
import config.FeatureFlags;
import app.logging.DebugLog;

public class HomeInventoryFragment extends BaseFragment {

    private final static String TAG = HomeInventoryFragment.class.getSimpleName();

    private HomeActivity activity;
    private ClearEditText searchEdit;
    private View searchButton;
    private ScrollIndicatorView tabIndicator;
    private ViewPager viewPager;
    private IndicatorViewPager tabHelper;
    private TabPagerAdapter pagerAdapter;

    private boolean needsRefresh;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is a HomeActivity; any other host throws ClassCastException
        // here.
        this.activity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment_inventory, container, false);
        rootView.setFocusableInTouchMode(true);
        bindViews(rootView);
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        // When the keyboard hides while the user is typing, focus is cleared, which in turn fires
        // onSearchFocusChanged and runs a search with the current text.
        KeyboardVisibilityUtil.getInstance(activity).setListener(new KeyboardVisibilityUtil.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShown() {

            }

            @Override
            public void onKeyboardHidden() {
                if (searchEdit.isFocused()) {
                    searchEdit.clearFocus();
                }
            }
        });

        searchButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void handleClick(View v) {
                // Trimmed so that surrounding spaces neither count toward the three-character
                // minimum nor reach the pages.
                String keyword = searchEdit.getText().toString().trim();
                searchPages(keyword);
            }
        });

        searchEdit.setFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(view, hasFocus));
        searchEdit.setOnEditorActionListener((view, actionId, event) -> onSearchEditorAction(view, actionId, event));
    }

    /**
     * Supplies one PackListFragment per title; the pages differ only in the status argument, 0 to
     * 2, which follows the order of titles.
     */
    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] titles = new String[]{"待出库", "已出库", "退回件"};

        /**
         * Read once when the adapter is created; each tab gets an equal share, e.g. a 1080 px wide
         * screen gives 1080 / 3 = 360 px per tab.
         */
        private int tabWidth = ScreenUtil.getScreenWidth();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            if (FeatureFlags.enabled) {
                DebugLog.debugVerbose(TAG, "getFragmentForPage...position.." + position);
            }

            Fragment fragment = new PackListFragment();
            Bundle params = new Bundle();
            // The page index doubles as the status, so reordering titles changes which status each
            // page loads.
            params.putInt("status", position);
            fragment.setArguments(params);
            return fragment;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Recycled tab views skip inflation; the cast below assumes the tab layout's root
                // is a TextView.
                convertView = getLayoutInflater().inflate(R.layout.common_item_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setWidth(tabWidth / titles.length);
            textView.setText(titles[position]);
            return convertView;
        }
    }

    private void bindViews(View rootView) {
        searchEdit = rootView.findViewById(R.id.edit_search);
        searchButton = rootView.findViewById(R.id.tv_right);
        tabIndicator = rootView.findViewById(R.id.tab_indicator);
        viewPager = rootView.findViewById(R.id.viewpager);
        OnTransitionTextListener transitionListener = new OnTransitionTextListener();
        transitionListener.setColorId(activity, R.color.black_33, R.color.gray_99);
        tabIndicator.setOnTransitionListener(transitionListener);
        tabIndicator.setScrollBar(new LayoutBar(activity, R.layout.common_tab_bottom_bar));
        // With only three pages, a limit of 3 keeps all of them alive around the current one, so
        // none is destroyed for being too far away.
        viewPager.setOffscreenPageLimit(3);
        tabHelper = new IndicatorViewPager(tabIndicator, viewPager);
        pagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager());
        tabHelper.setAdapter(pagerAdapter);
    }

    /**
     * The fragment from getCurrentFragment() reloads at once. Every index other than tabHelper.getCurrentItem() is only marked
     * stale.
     */
    public void refreshPages() {
        // Returns early when called before onCreateView has built the adapter.
        if (pagerAdapter == null) {
            return;
        }
        PackListFragment fragment = (PackListFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.reload();
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (i != tabHelper.getCurrentItem()) {
                fragment = (PackListFragment) pagerAdapter.getExitFragment(i);
                if (fragment != null) {
                    fragment.markStale();
                }
            }
        }
    }

    private void onSearchFocusChanged(View v, boolean focused) {
        // Only losing focus triggers a search, so tapping into the box does not start one.
        if (!focused) {
            String searchText = searchEdit.getText().toString().trim();
            searchPages(searchText);
        }
    }

    private boolean onSearchEditorAction(TextView view, int action, KeyEvent event) {
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            String text = searchEdit.getText().toString().trim();
            searchPages(text);
            // Returning true consumes the search action; other actions fall through to default
            // handling.
            return true;
        }
        return false;
    }

    private void searchPages(String keyword) {
        // Empty text passes through to the pages; only one or two characters are rejected with a
        // toast. For example, "ab" stops here while "" and "abc" continue.
        if (!TextUtils.isEmpty(keyword) && keyword.length() < 3) {
            ToastUtil.show("请输入至少三位以上进行搜索");
            return;
        }
        // Guards against calls that arrive before the views are bound.
        if (pagerAdapter == null) {
            return;
        }

        PackListFragment fragment = (PackListFragment) pagerAdapter.getCurrentFragment();
        // The fragment from getCurrentFragment() searches now. The other pages only record the keyword through
        // updateSearch.
        if (fragment != null) {
            fragment.searchPacks(keyword);
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (i != tabHelper.getCurrentItem()) {
                fragment = (PackListFragment) pagerAdapter.getExitFragment(i);
                if (fragment != null) {
                    fragment.updateSearch(keyword);
                }
            }
        }
    }

    public void requestRefresh() {
        // Before onCreateView binds searchEdit the request is ignored, so the flag is never set on
        // a fragment without views.
        if (searchEdit == null) {
            return;
        }
        needsRefresh = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onHiddenChanged returns early while it is null.
        this.activity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (activity == null) {
            return;
        }
        // Acts only when the activity's current index is 1 and this fragment has just become
        // visible with its view built. A pending request from requestRefresh opens the keyboard on
        // searchEdit and is consumed instead of reloading; otherwise every page is refreshed
        // through refreshPages.
        if (activity.getCurrentIndex() == 1 && !hidden) {
            if (getView() != null) {
                if (needsRefresh) {
                    KeyboardUtil.showKeyboard(searchEdit, activity);
                    needsRefresh = false;
                } else {
                    refreshPages();
                }
            }
        }
    }
}
