/*
 * Shows a cancelable, indeterminate progress dialog with a transparent window, using the
 * progress_bar layout as its content. Each call to show creates a new dialog. dismiss closes the
 * latest one and needs show to have run first.
 */
package com.gardara.easy.interestcalculator.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.gardara.easy.interestcalculator.R;

import java.util.Objects;

public class ProgressDialogHelper {
    private ProgressDialog dialog;
    private final Context context;

    public ProgressDialogHelper(Context context) {
        this.context = context;
    }

    public void dismiss(){
        dialog.dismiss();
    }
    public void show(){
        dialog = new ProgressDialog(context);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(R.layout.progress_bar);
    }
}
