/*
 * Hosts four bottom tabs, station, stock, notification and mine, each backed by a fragment at
 * indices 0 to 3 of the fragments array. onCreate runs initViews, which inflates the layout and
 * calls restoreFragments to rebuild the fragment state, and then binds the tab listeners. A tab
 * click marks one button selected and calls switchToFragment, which hides the current fragment,
 * adds the target if needed, shows it, and keeps currentIndex in step. The back key needs two
 * presses within one second to finish all activities. A new intent returns to the station tab and
 * reloads its first page.
 */
package com.dratavia.poststation.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.dratavia.poststation.R;
import com.mybase.view.BaseActivity;

import app.activity.ActivityStack;
import app.logging.DebugLog;
import app.logging.Logger;
import app.home.HomeInventoryFragment;
import app.home.MineFragment;
import app.home.NotificationFragment;
import app.home.StationHomeFragment;

public class HomeActivity extends BaseActivity {
    public View stationButton;
    public View stockButton;
    public View notificationButton;
    public View mineButton;

    /**
     * Order must match the indices used by the click handlers: 0 station, 1 stock, 2 notification,
     * 3 mine. The array is built in restoreFragments, so switchToFragment only works after
     * initViews.
     */
    public Fragment[] fragments;

    public StationHomeFragment stationFragment;
    public HomeInventoryFragment stockFragment;
    public NotificationFragment notificationFragment;
    public MineFragment mineFragment;
    /**
     * Starts at 0, so a fresh activity selects and shows the station tab.
     */
    public int currentIndex;
    public long lastBackPressTime = 0;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public final void exitApp() {
        ActivityStack.getInstance().finishAll();
    }

    public final void deselectAllTabs() {
        stationButton.setSelected(false);
        stockButton.setSelected(false);
        notificationButton.setSelected(false);
        mineButton.setSelected(false);
    }

    /**
     * First removes every fragment the manager already holds, such as ones restored after
     * recreation, so only this activity's instances stay attached. Then it creates any missing
     * fragments and selects the button for currentIndex.
     */
    public final void restoreFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }

        if (null == stationFragment) {
            Logger.warning(this.TAG, "mStationFragment is null.");
            this.stationFragment = new StationHomeFragment();
        }

        if (null == stockFragment) {
            Logger.warning(this.TAG, "mStockFragment is null.");
            this.stockFragment = new HomeInventoryFragment();
        }

        if (null == notificationFragment) {
            Logger.warning(this.TAG, "mNotificationFragment is null.");
            this.notificationFragment = new NotificationFragment();
        }

        if (null == mineFragment) {
            Logger.warning(this.TAG, "mMineFragment is null.");
            this.mineFragment = new MineFragment();
        }

        deselectAllTabs();

        switch (currentIndex) {
            case 0:
                stationButton.setSelected(true);
                break;
            case 1:
                stockButton.setSelected(true);
                break;
            case 2:
                notificationButton.setSelected(true);
                break;
            case 3:
                mineButton.setSelected(true);
                break;
        }

        fragments = new Fragment[]{stationFragment, stockFragment, notificationFragment, mineFragment};
        DebugLog.debugVerbose(this.TAG, "currentFragmentIndex..." + currentIndex + "fragments size:"
                + fragments.length);

        // Only the current fragment is added here; the others are added on their first switch. A
        // fragment added in this uncommitted transaction is visible by default, and the loop below
        // only hides or shows fragments already attached.
        if (!fragments[currentIndex].isAdded()) {
            transaction.add(R.id.fragment_container, fragments[currentIndex]);
        }

        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i].isAdded()) {
                if (i != currentIndex) {
                    transaction.hide(fragments[i]);
                } else {
                    transaction.show(fragments[i]);
                }
            }
        }
        // Allowing state loss keeps the commit from throwing if it runs after the activity state
        // was saved.
        transaction.commitAllowingStateLoss();
    }

    public final void bindTabListeners() {
        stationButton.setOnClickListener(clickListener);
        stockButton.setOnClickListener(clickListener);
        notificationButton.setOnClickListener(clickListener);
        mineButton.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.button_station:
                    deselectAllTabs();
                    stationButton.setSelected(true);
                    switchToFragment(0);
                    break;
                case R.id.button_stock:
                    selectStockTab();
                    break;
                case R.id.button_notification:
                    deselectAllTabs();
                    notificationButton.setSelected(true);
                    switchToFragment(2);
                    break;
                case R.id.button_mine:
                    deselectAllTabs();
                    mineButton.setSelected(true);
                    switchToFragment(3);
                    break;
            }
        }
    };

    public final void initViews() {
        setContentView(R.layout.home_activity);

        stationButton = findViewById(R.id.button_station);
        stockButton = findViewById(R.id.button_stock);
        notificationButton = findViewById(R.id.button_notification);
        mineButton = findViewById(R.id.button_mine);

        restoreFragments();
    }

    /**
     * Does nothing for the index already shown. Example: going from 0 to 3 the first time hides
     * station, adds and shows mine and sets currentIndex to 3; later switches to 3 only hide and
     * show.
     */
    public void switchToFragment(int index) {
        if (currentIndex != index) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragments[currentIndex]);
            if (!fragments[index].isAdded()) {
                transaction.add(R.id.fragment_container, fragments[index]);
            }
            transaction.show(fragments[index]);
            transaction.commit();
            currentIndex = index;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindTabListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second back press within one second exits the app
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 0 ms shows the toast and records the time; a press at 800 ms is
            // within 1000 ms and exits; a later one at 1500 ms shows the toast again. Returning
            // true stops the default back handling.
            if (System.currentTimeMillis() - lastBackPressTime > 1000) {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (stationFragment != null) {
            // performClick runs the same listener as a tap, so the station tab is selected and
            // index 0 shown before the reload.
            stationButton.performClick();
            stationFragment.loadFirstPage();
        }
    }

    /**
     * Refreshes only when switching in from another tab; if stock is already selected, nothing
     * happens, not even a refresh.
     */
    public void refreshStockTab() {
        if (stockButton.isSelected()) {
            return;
        }

        selectStockTab();
        stockFragment.requestRefresh();
    }

    /**
     * The guard makes repeated clicks on an already selected stock tab do nothing.
     */
    public void selectStockTab() {
        if (stockButton.isSelected()) {
            return;
        }
        deselectAllTabs();
        stockButton.setSelected(true);
        switchToFragment(1);
    }
}
