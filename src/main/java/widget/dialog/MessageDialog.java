/*
 * A themed dialog plus a builder that collects text, an optional icon, an optional custom body and
 * up to two buttons. create() inflates one shared layout and shows or hides each part according to
 * what was set. A button with empty text is hidden, and the whole button row disappears when both
 * are empty. Title, message and extra message are rendered as HTML. Button listeners receive the
 * built dialog but nothing dismisses it for them, so the DialogUtils listeners call dismiss
 * themselves.
 */
package widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavia.poststation.R;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context) {
        // Every instance uses the dialog_untran style, whichever builder creates it.
        super(context, R.style.dialog_untran);
    }

    public static class Builder {

        public Context context;
        public String title;
        public String message;
        /**
         * Extra message line below the main one; create() reads it, and an empty value hides the
         * line.
         */
        public String messageExtra;
        /**
         * Color resource ids for the message and the extra line; 0 keeps the layout's own color.
         */
        public int messageColor;
        public int messageExtraColor;
        /**
         * Drawable resource id; 0 hides the icon view.
         */
        public int iconRes;
        /**
         * Custom body placed in the content area when message is empty.
         */
        public View contentView;

        public String positiveText, negativeText;
        /**
         * A non-null closeListener shows the close button. Each listener is called with the built
         * dialog and a DialogInterface button constant.
         */
        public OnClickListener positiveListener, negativeListener, closeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Static accessors that return the listeners stored on the given builder.
         */
        public static OnClickListener getCloseListener(Builder builder) {
            return builder.closeListener;
        }

        public static OnClickListener getPositiveListener(Builder builder) {
            return builder.positiveListener;
        }

        public static OnClickListener getNegativeListener(Builder builder) {
            return builder.negativeListener;
        }

        /**
         * Set the title using the given resource id.
         */
        public void setTitle(int titleId) {
            // The string is resolved right away from the builder's context, so later resource
            // changes do not affect it.
            this.title = context.getResources().getString(titleId);
        }

        /**
         * Set the title displayed in the {@link Dialog}.
         */

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIcon(int iconRes) {
            this.iconRes = iconRes;
        }

        /**
         * Set the message to display.
         */

        public void setMessage(String message) {
            this.message = message;
        }

        public void setContentView(View v) {
            contentView = v;
        }

        /**
         * Set the a positive button
         */

        public void setPositiveButton(int textId, final OnClickListener listener) {
            // The positive text and listener drive the left button in create().
            positiveText = context.getResources().getString(textId);
            positiveListener = listener;
        }


        /**
         * Set the a negative button to the dialog using the resource id
         * for the text to display for the negative button
         */

        public void setNegativeButton(int textId, final OnClickListener listener) {
            negativeText = context.getResources().getString(textId);
            negativeListener = listener;
        }

        /**
         * Set a negative button
         */

        public void setNegativeButton(String text, final OnClickListener listener) {
            // String variant; an empty or null text hides the right button.
            negativeText = text;
            negativeListener = listener;
        }


        /**
         * Creates a {@link Dialog} with the arguments supplied to this builder. It does not
         * {@link Dialog#show()} the dialog. This allows the user to do any extra processing
         * before displaying the dialog.
         */

        public MessageDialog create() {
            // Each call builds a new MessageDialog, so one builder can produce several dialogs. A
            // custom contentView can sit in only one of them at a time.
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MessageDialog dialog = new MessageDialog(context);
            View layout = inflater.inflate(R.layout.dialog_alter_layout, null);
            // The layout is attached at full width, with height wrapping its content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView iconView = layout.findViewById(R.id.iv_top);

            TextView titleView = layout.findViewById(R.id.title);
            TextView messageView = layout.findViewById(R.id.message);
            TextView messageViewExtra = layout.findViewById(R.id.message_extend);

            LinearLayout contentLayout = layout.findViewById(R.id.content);
            TextView positiveButton = layout.findViewById(R.id.leftButton);
            TextView negativeButton = layout.findViewById(R.id.rightButton);
            View buttonLayout = layout.findViewById(R.id.dialog_button_layout);

            View closeButton = layout.findViewById(R.id.dialog_close);
            // The close button reports BUTTON_NEGATIVE, so a listener shared with the right button
            // cannot tell the two apart.
            if (closeListener != null) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                closeButton.setVisibility(View.GONE);
            }

            if (iconRes != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(this.iconRes);
            } else {
                iconView.setVisibility(View.GONE);
            }

            // set the dialog title
            if (!TextUtils.isEmpty(title)) {

                layout.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
                // The title is parsed as HTML, so tags are rendered, and a literal less-than sign
                // or ampersand must be escaped to show.
                titleView.setText(Html.fromHtml(title));
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
                layout.findViewById(R.id.dialog_title_layout).setVisibility(View.GONE);

            }

            //left button
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
                // Text without a listener leaves a visible button whose clicks do nothing.
                if (positiveListener != null) {

                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });

                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            //right button
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setText(negativeText);
                if (negativeListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            // When both texts are empty, the whole button row is removed rather than left as an
            // empty bar.
            if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
                buttonLayout.setVisibility(View.GONE);
            }
            // set the content message
            if (!TextUtils.isEmpty(message)) {
                // A non-empty message takes priority, so when both message and contentView are set
                // the custom view is never added. DialogUtils.showOkDialog, for example, sets only
                // a content view, so that view lands in the content area.
                if (messageColor != 0) {
                    messageView.setTextColor(context.getResources().getColor(messageColor));
                }
                messageView.setText(Html.fromHtml(message));
            } else if (contentView != null) {
                // The container is cleared before the custom view is added. A view that already
                // has a parent makes addView throw IllegalStateException, which the DialogUtils
                // callers catch.
                contentLayout.removeAllViews();
                contentLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (!TextUtils.isEmpty(messageExtra)) {
                messageViewExtra.setVisibility(View.VISIBLE);
                if (messageExtraColor != 0) {
                    messageViewExtra.setTextColor(context.getResources().getColor(messageExtraColor));
                }
                messageViewExtra.setText(Html.fromHtml(messageExtra));
            } else {
                messageViewExtra.setVisibility(View.GONE);
            }

            // Installs the filled layout as the dialog's content; the dialog is returned without
            // being shown.
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
