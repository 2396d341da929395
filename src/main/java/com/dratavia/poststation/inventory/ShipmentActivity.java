/*
 * Shows the sent-package records screen: onCreate inflates the layout, sets the title and
 * empty-state texts, then wires the top back button to finish the activity.
 */
package com.dratavia.poststation.inventory;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.mybase.view.BaseActivity;

import app.listeners.ViewClickListener;

public class ShipmentActivity extends BaseActivity {
    public TextView titleText;
    public TextView emptyText;

    public final void initClickListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);
    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            // Only the top back button is handled; other ids pass through the switch with no
            // effect.
            switch (view.getId()) {
                case R.id.iv_top_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        setContentView(R.layout.inventory_shipment_activity);

        emptyText = findViewById(R.id.tv_empty);
        titleText = findViewById(R.id.tv_top_title);

        titleText.setText("寄件记录");
        emptyText.setText("没有寄件包裹");

        initClickListeners();
    }
}
