package com.peldevia.eva.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.peldevia.eva.R;

public class SnackbarHelper {

    /**
     * Gives the snackbar the app's primary colour as background, with white text and action.
     */
    public static void configSnackbar(Context context, Snackbar snackbar) {
        int white = ContextCompat.getColor(context, R.color.white);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        snackbar.setTextColor(white);
        snackbar.setActionTextColor(white);
    }
}
