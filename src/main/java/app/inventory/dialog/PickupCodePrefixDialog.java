/*
 * Wraps a BottomDialog with two cyclic wheels for choosing a pickup code prefix: the left wheel
 * has digits 0–9 and then letters A–Z, the right wheel digits 0–9. The view is built once in the
 * constructor. Wheel changes update selectedLeft and selectedRight through onChanged, and confirm
 * dismisses the dialog and passes both to the listener. show sets the wheels from a given value,
 * using "A1" when PatternValidator.isPostCode rejects it.
 */
package app.inventory.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dratavia.poststation.R;
import com.jq.test.jqwheelview.wheel.WheelView;

import app.listeners.ViewClickListener;
import app.ui.dialog.BottomDialog;
import app.util2.PatternValidator;
import com.jq.test.jqwheelview.adapter.ArrayWheelAdapter;
import com.jq.test.jqwheelview.listener.OnWheelChangedListener;

import java.util.ArrayList;

public class PickupCodePrefixDialog implements OnWheelChangedListener {

    private BottomDialog bottomDialog;

    /**
     * 36 entries: indexes 0–9 hold the digits and 10–35 the letters, so "B" sits at index 11.
     */
    private ArrayList<String> leftItems = new ArrayList<>();
    private ArrayList<String> rightItems = new ArrayList<>();
    private ArrayWheelAdapter<String> leftAdapter;
    private ArrayWheelAdapter<String> rightAdapter;
    /**
     * Both start on item 0 ("0") and change only through onChanged.
     */
    private String selectedLeft;
    private String selectedRight;
    private WheelView leftWheel;
    private WheelView rightWheel;
    private TextView titleView;
    private TextView confirmButton;
    private View cancelView;

    public interface OnPrefixSelectedListener{
        void onSelected(String letter, String number);
    }

    private OnPrefixSelectedListener listener;
    private final Context context;


    public void setListener(OnPrefixSelectedListener listener) {
        this.listener = listener;
    }

    public PickupCodePrefixDialog(Context context){
        this.context = context;
        initView();
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // One listener serves both wheels, so the view id tells them apart.
        switch (wheel.getId()){
            case R.id.wheel_left:
                selectedLeft = leftAdapter.getItemText(newValue).toString();
                break;
            case R.id.wheel_right:
                selectedRight = rightAdapter.getItemText(newValue).toString();
                break;
        }
    }

    public void dismissPopup(){
        if(isShowing()){
            bottomDialog.dismiss();
        }
    }

    public void initView(){
        View view = LayoutInflater.from(context).inflate(R.layout.inventory_pickup_code_select_dialog, null);
        confirmButton = view.findViewById(R.id.tv_sure);
        titleView = view.findViewById(R.id.tv_title);
        cancelView = view.findViewById(R.id.iv_cancel);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("取件码前缀");
        leftWheel = view.findViewById(R.id.wheel_left);
        rightWheel = view.findViewById(R.id.wheel_right);

        // The size checks stop a second initView call from adding the items again.
        if(leftItems.size() == 0){
            for(int i=0; i<10; ++i){
                leftItems.add(i+"");
            }
            for(char c = 'A'; c <= 'Z'; ++c){
                leftItems.add(c + "");
            }
        }

        if(rightItems.size()==0){
            for(int i=0; i<10; ++i){
                rightItems.add(i+"");
            }
        }

        leftAdapter = new ArrayWheelAdapter<>(context, leftItems);
        rightAdapter = new ArrayWheelAdapter<>(context, rightItems);

        leftWheel.setViewAdapter(leftAdapter);
        rightWheel.setViewAdapter(rightAdapter);
        leftWheel.addChangingListener(this);
        rightWheel.addChangingListener(this);
        leftWheel.setCyclic(true);
        rightWheel.setCyclic(true);
        selectedLeft = leftAdapter.getItemText(0).toString();
        selectedRight = rightAdapter.getItemText(0).toString();


        BottomDialog.Builder builder = new BottomDialog.Builder();
        builder.setView(view);

        builder.setGravity(Gravity.BOTTOM);
        bottomDialog = builder.build();

        confirmButton.setOnClickListener(new ViewClickListener() {

            @Override
            public void handleClick(View view) {
                // The dialog closes before the listener runs, so the listener can open another
                // dialog.
                dismissPopup();
                if(listener!=null) {
                    listener.onSelected(selectedLeft,selectedRight);
                }
            }
        });

        cancelView.setOnClickListener(new ViewClickListener() {

            @Override
            public void handleClick(View view) {
                dismissPopup();
            }
        });


    }

    public boolean isShowing() {
        return bottomDialog.isShowing();
    }

    /**
     * Does nothing while already showing; otherwise the dialog is shown first and the wheels are
     * positioned afterward.
     */
    public void show(FragmentManager fm, String tag, String value){
        if(isShowing())
            return;

        bottomDialog.show(fm,tag);

        if(!PatternValidator.isPostCode(value)) {
            value = "A1";
        }

        // The first character goes to the left wheel and the rest to the right, so "B7" selects
        // index 11 and index 7; indexOf returns -1 for text that is not in a list.
        String left = value.substring(0, 1);
        String right = value.substring(1);
        leftWheel.setCurrentItem(leftItems.indexOf(left));
        rightWheel.setCurrentItem(rightItems.indexOf(right));

    }
}
