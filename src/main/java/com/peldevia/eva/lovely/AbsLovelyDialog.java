/*
 * Wraps an AlertDialog around a layout chosen by the subclass and offers fluent setters for it.
 * The constructor inflates the layout, builds the dialog and looks up the icon, title and message
 * views, so a layout needs ld_icon, ld_title and ld_message for the matching setters to work.
 * Subclasses reach their own views through findView, color and string. They wrap button listeners
 * in ClickListenerDecorator so that a click can also close the dialog. show() displays the built
 * dialog and returns it.
 */
package com.peldevia.eva.lovely;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.peldevia.eva.R;

/**
 * Base of the lovely dialogs: inflates getLayoutId() into an AlertDialog. The title and message
 * stay hidden until set; every setter returns the concrete dialog, so calls can be chained.
 */
@SuppressWarnings("unchecked")
public abstract class AbsLovelyDialog<T extends AbsLovelyDialog> {

    private final Context context;
    private final View dialogView;
    private final Dialog dialog;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;

    public AbsLovelyDialog(Context context) {
        this.context = context;
        // getLayoutId is called from this constructor, before any subclass field is set, so it
        // must not depend on subclass state; with a null root the layout's own root layout params
        // are not applied.
        dialogView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        iconView = (ImageView) findView(R.id.ld_icon);
        titleView = (TextView) findView(R.id.ld_title);
        messageView = (TextView) findView(R.id.ld_message);
    }

    @LayoutRes
    public abstract int getLayoutId();

    protected View findView(int id) {
        return dialogView.findViewById(id);
    }

    protected int color(@ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    protected String string(@StringRes int stringRes) {
        return context.getString(stringRes);
    }

    /**
     * Each setter casts this to T, which holds only when a subclass names itself as T, as in class
     * X extends AbsLovelyDialog<X>.
     */
    public T setIcon(@DrawableRes int iconRes) {
        iconView.setImageResource(iconRes);
        return (T) this;
    }

    public T setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
        return (T) this;
    }

    public T setTitle(@StringRes int titleRes) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleRes);
        return (T) this;
    }

    public T setMessage(@StringRes int messageRes) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(messageRes);
        return (T) this;
    }

    public T setTopColorRes(@ColorRes int colorRes) {
        // The coloured area is looked up on each call rather than cached, so a layout without
        // ld_color_area fails only when this setter is used.
        findView(R.id.ld_color_area).setBackgroundColor(color(colorRes));
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    /**
     * Returns the framework Dialog so the caller can dismiss it or attach listeners later.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    /**
     * Runs the wrapped listener, when there is one, and then dismisses the dialog if closeOnClick.
     */
    public class ClickListenerDecorator implements View.OnClickListener {

        private final View.OnClickListener clickListener;
        private final boolean closeOnClick;

        /**
         * A null clickListener is allowed; with closeOnClick it gives a button that only closes
         * the dialog.
         */
        public ClickListenerDecorator(View.OnClickListener clickListener, boolean closeOnClick) {
            this.clickListener = clickListener;
            this.closeOnClick = closeOnClick;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            if (closeOnClick) {
                // As an inner class the decorator reaches the outer dialog field, so each
                // decorator closes the dialog it was created from.
                dialog.dismiss();
            }
        }
    }
}
