/*
 * A dialog that shows only its right button, and that button closes it. Callers add one clickable
 * text row per storage path through addItem, and the caller's listener acts on the chosen row.
 */
package com.bratebex.manager.move.app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;

/**
 * Lists the storage roots to choose from, one row each.
 */
public final class SdCardDialog extends BaseDialog implements View.OnClickListener {

    public SdCardDialog(Context context) {
        super(context);
        setTitle(R.string.sdcard_dialog_title);
        leftButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);
    }

    /**
     * Each call appends a row below the rows already added, so rows appear in call order. It
     * returns the row so the caller can keep a reference to it.
     */
    public final View addItem(String path, View.OnClickListener listener) {
        TextView row = new TextView(context);
        row.setText(path);
        row.setTextColor(context.getResources().getColor(R.color.text_primary));
        row.setTextSize(16);
        row.setPadding(0, 24, 0, 24);
        row.setOnClickListener(listener);
        content.addView(row);
        return row;
    }

    @Override
    public final void onClick(View v) {
        dismiss();
    }
}
