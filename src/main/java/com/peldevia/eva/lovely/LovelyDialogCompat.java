/*
 * Holds an adapter that fits where a View.OnClickListener is expected while carrying a
 * DialogInterface.OnClickListener, forwarding dialog clicks only when one is set.
 */
package com.peldevia.eva.lovely;

import android.content.DialogInterface;
import android.view.View;

public class LovelyDialogCompat {

    static class DialogOnClickListenerAdapter implements View.OnClickListener {
        public DialogInterface.OnClickListener adapted;

        @Override
        public void onClick(View v) {
        }

        public void onClick(DialogInterface dialog, int which) {
            if (adapted != null) {
                adapted.onClick(dialog, which);
            }
        }
    }
}
