/*
 * Starts other screens from a home tab. Both openActivity overloads pass request code -1, which
 * starts the screen without asking for a result back.
 */
package app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the home tabs. Screens are started through the fragment, so its own
 * onActivityResult receives their results.
 */
public class BaseFragment extends Fragment {

    public void openActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(getActivity(), cls);
        if (extras != null) intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    public void openActivity(Class<?> cls) { openActivityForResult(cls, null, -1); }
    public void openActivity(Class<?> cls, Bundle extras) { openActivityForResult(cls, extras, -1); }
}
