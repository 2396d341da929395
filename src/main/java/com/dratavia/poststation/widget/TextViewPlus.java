/*
 * Text view whose left, top, right and bottom compound drawables can be given a fixed pixel width
 * and height from XML. The constructor resets all eight sizes to -1, meaning unset.
 * parseAttributes then reads the given sizes, applies them to the drawables already on the view,
 * and sets the drawables again so the new bounds take effect.
 */
package com.dratavia.poststation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dratavia.poststation.R;

public class TextViewPlus extends AppCompatTextView {

    /**
     * Sizes are in pixels, and -1 means the attribute was absent.
     */
    public int leftWidth;
    public int leftHeight;
    public int rightWidth;
    public int rightHeight;
    public int topWidth;
    public int topHeight;
    public int bottomWidth;
    public int bottomHeight;

    public TextViewPlus(Context context) {
        this(context,null);
    }
    public TextViewPlus(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public TextViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These assignments run after the super constructor has already applied the XML compound
        // drawables, so those drawables exist when parseAttributes runs.
        this.leftWidth=-1;
        this.leftHeight=-1;
        this.rightWidth=-1;
        this.rightHeight=-1;
        this.topWidth=-1;
        this.topHeight=-1;
        this.bottomWidth=-1;
        this.bottomHeight=-1;
        parseAttributes(context,attrs,defStyleAttr);
    }

    public final void parseAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus, defStyleAttr, 0);
        if(typedArray != null){
            // Only attributes present in the set are counted, so sizes not written in XML stay -1.
            int indexCount = typedArray.getIndexCount();
            for(int i = 0; i < indexCount; ++i){
                int attr = typedArray.getIndex(i);
                // 属性在 R.styleable.TextViewPlus 中的下标
                switch (attr)
                {
                    case R.styleable.TextViewPlus_drawableBottomHeight:
                        // getDimensionPixelSize converts to pixels; for example, 20dp on a
                        // density-2 screen gives 40.
                        bottomHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_drawableBottomWidth:
                        bottomWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;

                    case R.styleable.TextViewPlus_drawableLeftHeight:
                        leftHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_drawableLeftWidth:
                        leftWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;

                    case R.styleable.TextViewPlus_drawableRightHeight:
                        rightHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_drawableRightWidth:
                        rightWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;

                    case R.styleable.TextViewPlus_drawableTopHeight:
                        topHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_drawableTopWidth:
                        topWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                }
            }
            // getCompoundDrawables returns left, top, right and bottom in that order, so the
            // running index 0 to 3 matches the cases in setDrawableBounds.
            Drawable[] compoundDrawables = this.getCompoundDrawables();
            int index=0;
            for (Drawable drawable : compoundDrawables) {
                setDrawableBounds(drawable,index);
                index++;
            }
            // setCompoundDrawables uses each drawable's current bounds rather than its intrinsic
            // size. Sides sized above show at the given size, and the others keep their existing
            // bounds.
            setCompoundDrawables(compoundDrawables[0],compoundDrawables[1],compoundDrawables[2],compoundDrawables[3]);
        }

    }

    public final void setDrawableBounds(Drawable drawable, int index) {
        if(drawable == null){
            return;
        }
        int finWidth = -1;
        int finHeight = -1;
        switch (index) {
            case 0:
                finWidth = leftWidth;
                finHeight = leftHeight;
                break;
            case 1:
                finWidth = topWidth;
                finHeight = topHeight;
                break;
            case 2:
                finWidth = rightWidth;
                finHeight = rightHeight;
                break;
            case 3:
                finWidth = bottomWidth;
                finHeight = bottomHeight;
                break;
        }
        // Both sizes are required. With width 40 and height -1 the bounds stay unchanged; with 40
        // and 40 the drawable spans (0,0) to (40,40).
        if(finHeight != -1 && finWidth != -1){
            drawable.setBounds(0, 0, finWidth, finHeight);
        }

    }
}
