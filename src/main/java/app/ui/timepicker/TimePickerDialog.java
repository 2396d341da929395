/*
 * Bottom pop-up for choosing a business-hours range with four cyclic wheels: start hour, start
 * minute, end hour and end minute. The constructor builds everything at once in initView, and
 * every wheel change lands in onChanged, which stores the selected two-digit text in the matching
 * string field. show() opens the pop-up and positions the wheels from given "HH:mm" strings. The
 * confirm button turns the four fields into a start and an end time for the
 * OnTimeSelectedListener.
 */
package app.ui.timepicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dratavia.poststation.R;
import com.jq.test.jqwheelview.adapter.ArrayWheelAdapter;
import com.jq.test.jqwheelview.wheel.WheelView;

import com.jq.test.jqwheelview.listener.OnWheelChangedListener;
import app.listeners.ViewClickListener;
import app.ui.dialog.BottomDialog;

import java.util.ArrayList;

public class TimePickerDialog implements OnWheelChangedListener {
    public String startHour;
    public String startMinute;
    public String endHour;
    public String endMinute;
    public ArrayWheelAdapter<String> startHourAdapter;
    public ArrayWheelAdapter<String> startMinuteAdapter;
    public ArrayWheelAdapter<String> endHourAdapter;
    public ArrayWheelAdapter<String> endMinuteAdapter;
    public BottomDialog popup;
    /**
     * Filled once in initView and shared, the hour list by both hour adapters and the minute list
     * by both minute adapters, so an index means the same value on the start and end wheels.
     */
    public ArrayList<String> hours = new ArrayList<>();
    public ArrayList<String> minutes = new ArrayList<>();
    public View cancel;
    public TextView title;
    public WheelView startHourWheel;
    public WheelView startMinuteWheel;
    public WheelView endHourWheel;
    public WheelView endMinuteWheel;
    public TextView sure;
    public OnTimeSelectedListener listener;
    public final Context context;

    public TimePickerDialog(Context context) {
        this.context = context;
        initView();
    }

    public void initView() {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.station_dialog_business_time_layout, null);
        sure = layoutView.findViewById(R.id.tv_sure);
        title = layoutView.findViewById(R.id.tv_title);
        cancel = layoutView.findViewById(R.id.iv_cancel);
        title.setVisibility(View.VISIBLE);
        title.setText("营业时间");
        startHourWheel = layoutView.findViewById(R.id.wheel_start_hour);
        startMinuteWheel = layoutView.findViewById(R.id.wheel_start_minute);
        endHourWheel = layoutView.findViewById(R.id.wheel_end_hour);
        endMinuteWheel = layoutView.findViewById(R.id.wheel_end_minute);

        if (hours.size() == 0) {
            for (int i = 0; i < 24; i++) {
                // Zero-padded to two digits, so 7 becomes "07"; show() relies on this when it
                // looks up "HH:mm" parts with indexOf.
                hours.add(String.format("%02d", i));
            }
        }
        if(minutes.size() == 0) {
            for (int i = 0; i < 60; i++) {
                minutes.add(String.format("%02d", i));
            }
        }

        startHourAdapter = new ArrayWheelAdapter<>(context, hours);
        startMinuteAdapter = new ArrayWheelAdapter<>(context, minutes);
        endHourAdapter = new ArrayWheelAdapter<>(context, hours);
        endMinuteAdapter = new ArrayWheelAdapter<>(context, minutes);

        startHourWheel.setViewAdapter(startHourAdapter);
        startMinuteWheel.setViewAdapter(startMinuteAdapter);
        endHourWheel.setViewAdapter(endHourAdapter);
        endMinuteWheel.setViewAdapter(endMinuteAdapter);

        startHourWheel.addChangingListener(this);
        startMinuteWheel.addChangingListener(this);
        startHourWheel.setCyclic(true);
        startMinuteWheel.setCyclic(true);

        endHourWheel.addChangingListener(this);
        endMinuteWheel.addChangingListener(this);
        endHourWheel.setCyclic(true);
        endMinuteWheel.setCyclic(true);

        // Until a wheel moves every field holds item 0, "00", so confirming without any change
        // gives 00:00 to 00:00, which the confirm handler reports as "-1".
        startHour = startHourAdapter.getItemText(0).toString();
        startMinute = startMinuteAdapter.getItemText(0).toString();
        endHour = endHourAdapter.getItemText(0).toString();
        endMinute = endMinuteAdapter.getItemText(0).toString();

        BottomDialog.Builder popupBuilder = new BottomDialog.Builder();
        popupBuilder.setView(layoutView);
        popupBuilder.setGravity(Gravity.BOTTOM);
        popup = popupBuilder.build();

        sure.setOnClickListener(new ViewClickListener() {
            @Override
            public void handleClick(View v) {
                // The pop-up closes first; a result is sent only when a listener is set.
                dismiss();
                if (listener != null) {
                    // Times become minutes since midnight for the comparison, e.g. 08:30 is
                    // 8*60+30 = 510 and 17:00 is 1020.
                    int startTimeInt = Integer.parseInt(startHour) * 60 + Integer.parseInt(startMinute);
                    int endTimeInt = Integer.parseInt(endHour) * 60 + Integer.parseInt(endMinute);

                    // Unless the start is strictly before the end, both values go out as "-1"; an
                    // equal or overnight range such as 22:00 to 06:00 is reported this way.
                    String startTime = "-1";
                    String endTime = "-1";
                    if(startTimeInt < endTimeInt) {
                        startTime = startHour + ":" + startMinute;
                        endTime = endHour + ":" + endMinute;
                    }

                    listener.onTimeSelected(startTime, endTime);
                }
            }
        });

        cancel.setOnClickListener(new ViewClickListener() {
            @Override
            public void handleClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onChanged(WheelView wheelView, int oldValue, int newValue) {
        // Dispatches on the id of the wheel that moved and stores the text at its new index;
        // oldValue is not used.
        switch (wheelView.getId()) {
            case R.id.wheel_start_hour:
                startHour = startHourAdapter.getItemText(newValue).toString();
                break;

            case R.id.wheel_start_minute:
                startMinute = startMinuteAdapter.getItemText(newValue).toString();
                break;

            case R.id.wheel_end_hour:
                endHour = endHourAdapter.getItemText(newValue).toString();
                break;

            case R.id.wheel_end_minute:
                endMinute = endMinuteAdapter.getItemText(newValue).toString();
                break;
        }
    }

    public void show(FragmentManager fragmentManager, String tag, String startTime, String endTime) {
        // Does nothing while already showing, so a second call doesn't reposition the wheels.
        if (!isShowing()) {
            popup.show(fragmentManager, tag);
            // An empty or null time leaves those wheels where they were; a non-empty one must
            // contain a colon or the [1] access throws, and a part that isn't two digits gives
            // indexOf -1.
            if(!TextUtils.isEmpty(startTime)) {
                String currentStartHour = startTime.split(":")[0];
                String currentStartMinute = startTime.split(":")[1];
                startHourWheel.setCurrentItem(hours.indexOf(currentStartHour));
                startMinuteWheel.setCurrentItem(minutes.indexOf(currentStartMinute));
            }
            if(!TextUtils.isEmpty(endTime)) {
                String currentEndHour = endTime.split(":")[0];
                String currentEndMinute = endTime.split(":")[1];
                endHourWheel.setCurrentItem(hours.indexOf(currentEndHour));
                endMinuteWheel.setCurrentItem(minutes.indexOf(currentEndMinute));
            }
        }
    }

    public void dismiss() {
        // Guarded by isShowing, so calling it on a closed pop-up does nothing.
        if (isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }


    public interface OnTimeSelectedListener {
        void onTimeSelected(String startTime, String endTime);
    }
}
