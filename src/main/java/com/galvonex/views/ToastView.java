/*
 * Shows the given text in a short-duration Android toast.
 */
package com.galvonex.views;

import android.content.Context;
import android.widget.Toast;

public class ToastView {
    public static void setToasd(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
