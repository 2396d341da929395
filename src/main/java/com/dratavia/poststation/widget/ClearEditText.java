/*
 * Text field that shows a clear icon in its end compound slot only while it has focus and holds
 * text. It empties itself when a touch ends over that icon. The icon is the end drawable from the
 * layout, or the platform clear icon if none is set, and is sized to the text size. The view is
 * its own focus listener, so outside code passes its listener to setFocusChangeListener, and
 * onFocusChange forwards every change to it.
 */
package com.dratavia.poststation.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties it. setFocusChangeListener receives the focus changes (the view keeps its own
 * OnFocusChangeListener for the icon).
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener {
    public Drawable clearDrawable;
    public View.OnFocusChangeListener focusChangeListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getCompoundDrawablesRelative()[2];
        if (clearDrawable == null) {
            clearDrawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Compound drawables need bounds to be drawn; at a text size of 42 px the icon is 42x42.
        clearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        setClearIconVisible(false);
        super.setOnFocusChangeListener(this);
    }

    public void setFocusChangeListener(View.OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts when it lifts to the right of the width minus the total right padding,
        // which includes the icon. For example, with width 600 and total padding 80, any x above
        // 520 clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(hasFocus && length() > 0);
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The super constructor can call onTextChanged before clearDrawable is assigned, hence the
        // null check.
        if (clearDrawable != null) setClearIconVisible(hasFocus() && text.length() > 0);
    }
}
