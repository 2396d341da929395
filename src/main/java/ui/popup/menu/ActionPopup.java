/*
 * Shows a dropdown menu in a PopupWindow, with entries read from a menu XML resource. inflate
 * parses the menu element into ActionItem objects through parseMenu and readItem, then buildItems
 * turns them into a vertical LinearLayout of text rows separated by 1 dp dividers, measures it and
 * sizes the window to it. show places the window below an anchor, and tapping a row dismisses the
 * popup and reports the row's index to the OnActionSelectedListener. Both buildItems and
 * setOnActionSelectedListener attach the row click handlers, so the listener can be set before or
 * after inflate.
 */
package ui.popup.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.dratavia.poststation.R;

import app.util3.DensityUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionPopup extends PopupWindow {

  public LinearLayout contentLayout;
  public List<ActionItem> items;
  /**
   * contentWidth and contentHeight hold the measured size of the built menu, and show uses
   * contentWidth to shift the window left; anchorX and anchorY hold the raw screen position of the
   * last touch-down on the anchor view.
   */
  public int contentHeight, contentWidth, anchorX, anchorY;
  public Context context;
  public View anchorView;
  /**
   * Gap in pixels between the anchor's bottom and the popup, 10 dp.
   */
  public final int yOffset;
  public OnActionSelectedListener listener;
  /**
   * Default row width in pixels, 120 dp, used by inflate(int).
   */
  public final int menuWidth;

  public ActionPopup(Activity activity) {
    this(activity, activity.findViewById(android.R.id.content));
  }

  /**
   * The anchor passed here is the parent view for showAtLocation and gets the touch recorder; the
   * view passed to show only supplies coordinates.
   */
  public ActionPopup(Context context, View anchor) {
    super(context);
    setOutsideTouchable(true);
    setFocusable(true);
    setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    anchor.setOnTouchListener(new AnchorTouchListener());
    this.context = context;
    this.anchorView = anchor;
    yOffset = DensityUtil.dp2px(context, 10);
    menuWidth = DensityUtil.dp2px(context, 120);
    items = new ArrayList<>();
  }

  /**
   * Rebuilds the content view from scratch on each call, so items added after it are shown only
   * after another call.
   */
  public final void buildItems(int width) {
    contentLayout = new LinearLayout(context);
    contentLayout.setBackgroundResource(ResourceIds.bg_shadow_arrow);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    int padding = DensityUtil.dp2px(context, 12);
    // Every row and divider takes the full given width.
    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(width, DensityUtil.dp2px(context, 1));
    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    itemParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;


    for (int i = 0; i < items.size(); i++) {
      // Divider between consecutive items
      if (i > 0) {
        View view = new View(context);
        view.setBackgroundColor(0xfff2f2f2);
        contentLayout.addView(view, dividerParams);
      }

      TextView textView = new TextView(context);
      textView.setClickable(true);
      textView.setLayoutParams(itemParams);
      textView.setBackgroundResource(ResourceIds.selector_item);
      textView.setPadding(padding, padding, padding, padding);
      textView.setTextSize(15);
      textView.setTextColor(Color.BLACK);

      ActionItem item = items.get(i);
      // -1 is the no-icon marker; a real icon goes left of the text.
      if (item.getIconResId() != -1) {
        Drawable drawable = ContextCompat.getDrawable(context, item.getIconResId());
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are set
        // to its intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                           drawable.getIntrinsicHeight());
        textView.setCompoundDrawablePadding(DensityUtil.dp2px(context, 12));
        textView.setCompoundDrawables(drawable, null, null, null);
      }
      textView.setText(item.getTitle());

      // Handlers are attached here only if a listener is already set; otherwise
      // setOnActionSelectedListener attaches them later.
      if (listener != null) {
        textView.setOnClickListener(new IndexClickListener(i));
      }
      contentLayout.addView(textView);
    }
    // UNSPECIFIED lets the layout report its natural size, which becomes the window size: the row
    // width plus any padding the background adds.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    contentLayout.measure(widthSpec, heightSpec);
    contentWidth = contentLayout.getMeasuredWidth();

    contentHeight = contentLayout.getMeasuredHeight();

    setContentView(contentLayout);
    setWidth(contentWidth);
    setHeight(contentHeight);
  }

  public void inflate(int resource) {
    inflate(resource, menuWidth);
  }

  /**
   * Parse errors are rethrown as InflateException, and the parser is closed either way. Views are
   * built only after parsing succeeds. items is never cleared, so inflating twice lists the
   * entries of both menus.
   */
  public void inflate(int resource, int width) {
    XmlResourceParser parser = null;
    try {
      parser = context.getResources().getLayout(resource);
      parseMenu(parser, Xml.asAttributeSet(parser));
    } catch (XmlPullParserException e) {
      throw new InflateException("Error inflating menu XML", e);
    } catch (IOException e) {
      throw new InflateException("Error inflating menu XML", e);
    } finally {
      if (parser != null) {
        parser.close();
      }
    }
    buildItems(width);
  }

  /**
   * Skips events up to the first start tag, which must be menu. It then walks the events until the
   * first menu end tag. Groups and nested menus are walked through, so their items end up in one
   * flat list. Start tags inside an unknown element are ignored until an end tag with that
   * element's name.
   */
  public final void parseMenu(XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException,
      IOException {
    int eventType = parser.getEventType();
    String tagName;
    boolean lookingForEndOfUnknownTag = false;
    String unknownTagName = null;

    do {
      if (eventType == XmlPullParser.START_TAG) {
        tagName = parser.getName();
        if (tagName.equals("menu")) {
          // Go to next tag
          eventType = parser.next();
          // Leaves the first loop with eventType already on the event after the menu start tag.
          break;
        }
        throw new RuntimeException("Expecting menu, got " + tagName);
      }
      eventType = parser.next();
    } while (eventType != XmlPullParser.END_DOCUMENT);

    boolean reachedEndOfMenu = false;
    while (!reachedEndOfMenu) {
      switch (eventType) {
        case XmlPullParser.START_TAG:
          if (lookingForEndOfUnknownTag) {
            break;
          }

          tagName = parser.getName();
          if (tagName.equals("group")) {
            // Its items are read as the loop goes on.
          } else if (tagName.equals("item")) {
            // attrs is a view of the parser's current tag, so readItem must run while the parser
            // is on this item start tag.
            readItem(attrs);
          } else if (tagName.equals("menu")) {
            // Its items are read as the loop goes on.
          } else {
            lookingForEndOfUnknownTag = true;
            unknownTagName = tagName;
          }
          break;

        case XmlPullParser.END_TAG:
          tagName = parser.getName();
          // For example, <foo><item/></foo> adds no item: the item start tag is ignored, and only
          // the foo end tag ends the skip.
          if (lookingForEndOfUnknownTag && tagName.equals(unknownTagName)) {
            lookingForEndOfUnknownTag = false;
            unknownTagName = null;
          } else if (tagName.equals("group")) {
          } else if (tagName.equals("item")) {
            // No real action needed for "item"
          } else if (tagName.equals("menu")) {
            // Parsing stops here, and no tags after it are read.
            reachedEndOfMenu = true;
          }
          break;

        case XmlPullParser.END_DOCUMENT:
          throw new RuntimeException("Unexpected end of document");
      }

      eventType = parser.next();
    }
  }

  /**
   * A missing title becomes the string "null" through String.valueOf, and a missing icon gives -1.
   * The TypedArray is recycled once both values are read.
   */
  public final void readItem(AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PopupMenuItem);

    CharSequence title = typedArray.getText(R.styleable.PopupMenuItem_menu_title);
    int iconRes = typedArray.getResourceId(R.styleable.PopupMenuItem_icon, -1);

    ActionItem item = new ActionItem();
    item.setTitle(String.valueOf(title));
    if (iconRes != -1) item.setIconResId(iconRes);

    items.add(item);
    typedArray.recycle();
  }

  /**
   * Must be called after inflate or buildItems, because it walks contentLayout, which is created
   * there. Passing null keeps the attached handlers, which then do nothing on click because
   * IndexClickListener reads the field.
   */
  public void setOnActionSelectedListener(OnActionSelectedListener listener) {
    this.listener = listener;
    if (listener != null) {
      // Children alternate between items and dividers, hence i / 2
      for (int i = 0; i < contentLayout.getChildCount(); i++) {
        View child = contentLayout.getChildAt(i);
        if (child instanceof TextView) {
          // With three items the children are item, divider, item, divider, item, so child 4 maps
          // to index 2.
          child.setOnClickListener(new IndexClickListener(i / 2));
        }
      }
    }
  }

  /**
   * Does nothing while the popup is showing or when anchor is null. x puts the window's right edge
   * two-thirds of the way across the anchor: for left 600, width 90 and contentWidth 360, x = 600
   * - 360 + 60 = 300. y is the anchor's bottom plus yOffset.
   */
  public void show(View anchor) {
    if (isShowing()) return;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
      setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

    if (anchor != null) {
      setAnimationStyle(R.style.Animation_top_right);
      showAtLocation(anchorView, Gravity.START | Gravity.TOP,
                     anchor.getLeft() - contentWidth + anchor.getWidth() * 2 / 3,
                     anchor.getBottom() + yOffset);
    }
  }

  @Override
  public void setOnDismissListener(OnDismissListener listener) {
    super.setOnDismissListener(listener);
  }

  /**
   * Returns false so the anchor's own touch handling still runs after the position is recorded.
   */
  public class AnchorTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        anchorX = (int) event.getRawX();
        anchorY = (int) event.getRawY();
      }
      return false;
    }
  }

  /**
   * The index is fixed when the handler is created, but listener is read at click time, so a later
   * change of listener still applies. The popup is dismissed before the listener is called.
   */
  public class IndexClickListener implements View.OnClickListener {

    public int index;

    public IndexClickListener(int index) {
      this.index = index;
    }

    @Override
    public void onClick(View v) {
      dismiss();
      if (null != listener) {
        listener.onActionSelected(v, index);
      }
    }
  }

  /**
   * position is the entry's place among the parsed items, counting from 0.
   */
  public interface OnActionSelectedListener {
    void onActionSelected(View view, int position);
  }

}
