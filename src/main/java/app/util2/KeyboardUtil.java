package app.util2;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows or hides the soft keyboard through the system InputMethodManager.
 */
public class KeyboardUtil {

    public static void hideKeyboard(IBinder token, Context context) {
        // A null token means there is no window to hide the keyboard from, so the call is skipped.
        if(token == null){
            return ;
        }
        ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token,0);
    }
    

    public static void showKeyboard(EditText et, Context context){
        // Focus comes first because showSoftInput acts on the view that holds input focus; the
        // forced toggle afterwards is a second request to open the keyboard.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et,InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


}
