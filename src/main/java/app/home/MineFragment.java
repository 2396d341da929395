/*
 * Shows the station's name and the signed-in username, and routes taps to the wallet, setting,
 * about, feedback and station detail screens. loadStation fetches the station through StationApi
 * each time the view is created and again after any result with RESULT_OK, so edits made in the
 * detail screen show on return. All five tappable views share one click listener that dispatches
 * on view id. The class implements TextToSpeech.OnInitListener with an empty onInit.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.Station;
import com.dratavia.poststation.mine.AboutUsActivity;
import com.dratavia.poststation.mine.FeedbackActivity;
import com.dratavia.poststation.mine.SettingActivity;
import com.dratavia.poststation.mine.StationDetailActivity;
import com.dratavia.poststation.mine.WalletActivity;

import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.net.api.StationApi;
import app.util.UserSession;
import app.listeners.ViewClickListener;
import app.activity.BaseFragment;

public class MineFragment extends BaseFragment implements TextToSpeech.OnInitListener {

    private View mimeLayout;
    private View walletButton;
    private View settingButton;
    private View aboutButton;
    private View feedbackButton;
    private TextView nameText;
    private TextView usernameText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_mine, null);
        bindViews(view);
        bindListeners();
        loadStation();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so RESULT_OK from any screen started for a result
        // reloads, not just request 1000.
        switch (resultCode) {
            case Activity.RESULT_OK:
                loadStation();
                break;
            default:
                break;
        }
    }

    private void loadStation() {
        // Runs asynchronously through enqueue; the callbacks write straight to nameText and
        // usernameText, which bindViews must have set before this is called, as onCreateView does.
        ApiClient
                .getInstance()
                .createService(StationApi.class)
                .getStation()
                .enqueue(new BaseCallback<Station>() {
                    @Override
                    public void onSuccess(Station station, String message, Long timestamp) {
                        nameText.setText(station.getName());
                        // The username comes from the local session, not from the station
                        // response.
                        usernameText.setText(UserSession.getInstance().getUsername(getContext()));
                    }

                    @Override
                    public void onError(Station station, String errorMessage) {

                    }
                });
    }

    private void bindListeners() {
        walletButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        aboutButton.setOnClickListener(clickListener);
        // The whole header layout, not a button, opens the station detail screen.
        mimeLayout.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);
    }

    private void bindViews(View rootView) {
        mimeLayout = rootView.findViewById(R.id.mime_layout);
        walletButton = rootView.findViewById(R.id.btn_my_wallet);
        settingButton = rootView.findViewById(R.id.btn_setting);
        aboutButton = rootView.findViewById(R.id.btn_about);

        feedbackButton = rootView.findViewById(R.id.btn_feedback);
        nameText = rootView.findViewById(R.id.tv_name);
        usernameText = rootView.findViewById(R.id.tv_username);
        TextView walletValueView = rootView.findViewById(R.id.tv_wallet_value);
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.mime_layout:
                    // Started for a result with request code 1000 and no extras; the return is
                    // handled in onActivityResult.
                    openActivityForResult(StationDetailActivity.class, null, 1000);
                    break;
                case R.id.btn_my_wallet:
                    openActivity(WalletActivity.class);
                    break;
                case R.id.btn_setting:
                    openActivity(SettingActivity.class);
                    break;
                case R.id.btn_about:
                    openActivity(AboutUsActivity.class);
                    break;
                case R.id.btn_feedback:
                    openActivity(FeedbackActivity.class);
                    break;
            }
        }
    };

    /**
     * Required by TextToSpeech.OnInitListener; the init status code is not acted on.
     */
    @Override
    public void onInit(int code) {
    }
}
