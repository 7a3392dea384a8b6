// Stand-in for the robertlevonyan chip view: Material Components' Chip, which shows its text and
// takes click listeners.
package com.robertlevonyan.views.chip;

import android.content.Context;
import android.util.AttributeSet;

public class Chip extends com.google.android.material.chip.Chip {

    public Chip(Context context) {
        super(context);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
