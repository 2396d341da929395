/*
 * A bottom sheet that reports download progress as text. createContentView inflates the layout,
 * then binds views before listeners, because bindListeners uses the cancel view that bindViews
 * finds. Callers push messages through setStatus.
 */
package app.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavia.poststation.R;

import app.ui.dialog.BottomSheetFragment;
import app.listeners.ViewClickListener;

public class DownloadApkDialog extends BottomSheetFragment {
    private View cancelButton;
    private TextView sureButton;
    private TextView statusText;


    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cancel:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Calls made before createContentView has run are dropped, because statusText is still null
     * then.
     */
    public void setStatus(String status) {
        if (statusText != null) {
            statusText.setText(status);
        }
    }


    @Override
    public View createContentView(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.download_apk_dialog, null);
        bindViews(contentView);
        bindListeners();
        return contentView;
    }


    private void bindListeners() {
        cancelButton.setOnClickListener(clickListener);
    }

    private void bindViews(View rootView) {
        cancelButton = rootView.findViewById(R.id.iv_cancel);
        // INVISIBLE hides the cancel icon but keeps its space in the layout; its dismiss listener
        // is still attached.
        cancelButton.setVisibility(View.INVISIBLE);

        sureButton = rootView.findViewById(R.id.tv_sure);
        sureButton.setVisibility(View.GONE);

        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        statusText = rootView.findViewById(R.id.tv_download_status);
    }
}
