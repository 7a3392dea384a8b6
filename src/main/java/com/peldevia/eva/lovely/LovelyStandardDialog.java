/*
 * Builds a dialog on AbsLovelyDialog with up to three buttons: positive, negative and neutral. The
 * constructor looks the buttons up in the layout named by getLayoutId. Each setter makes its
 * button visible, sets its text and wraps its listener, then returns this so calls chain, as
 * Settings does. Resource-id overloads resolve the text or color first and delegate to the value
 * overloads.
 */
package com.peldevia.eva.lovely;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.peldevia.eva.R;

public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {

    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;

    public LovelyStandardDialog(Context context) {
        super(context);
        // The three buttons are looked up once here, and every setter below acts on these same
        // instances.
        positiveButton = (Button) findView(R.id.ld_btn_yes);
        negativeButton = (Button) findView(R.id.ld_btn_no);
        neutralButton = (Button) findView(R.id.ld_btn_neutral);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_standard;
    }

    /**
     * Colors all three buttons at once, including any that no setter has made visible.
     */
    public LovelyStandardDialog setButtonsColor(@ColorInt int color) {
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
        neutralButton.setTextColor(color);
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(@ColorRes int colorRes) {
        return setButtonsColor(color(colorRes));
    }

    /**
     * Resolves the string resource through string() and delegates, so both overloads share one
     * path; Settings calls this form with a null listener.
     */
    public LovelyStandardDialog setPositiveButton(@StringRes int buttonTextRes, View.OnClickListener listener
    ) {
        return setPositiveButton(string(buttonTextRes), listener);
    }

    /**
     * A button becomes VISIBLE only when one of these setters is called for it; a second call
     * replaces text and listener. The listener may be null and is wrapped in
     * ClickListenerDecorator either way.
     */
    public LovelyStandardDialog setPositiveButton(String text,
                                                  @Nullable View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(
                new ClickListenerDecorator(listener, true));
        return this;
    }

    public LovelyStandardDialog setNegativeButton(@StringRes int buttonTextRes,
                                                  View.OnClickListener listener
    ) {
        return setNegativeButton(string(buttonTextRes), listener);
    }


    public LovelyStandardDialog setNegativeButton(String text,
                                                  @Nullable View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(
                new ClickListenerDecorator(listener, true));
        return this;
    }


    public LovelyStandardDialog setNeutralButton(@StringRes int buttonTextRes,
                                                 @Nullable View.OnClickListener listener) {
        return setNeutralButton(string(buttonTextRes), listener);
    }


    public LovelyStandardDialog setNeutralButton(String text,
                                                 @Nullable View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        neutralButton.setOnClickListener(
                new ClickListenerDecorator(listener, true));
        return this;
    }

}
