/*
 * Clickable menu row that inflates a text and icon layout. When built from XML, it fills them from
 * attributes, with index 0 as the text and index 1 as the icon.
 */
package com.bratebex.manager.move.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;

public class MenuItemView extends LinearLayout
{

    public MenuItemView(Context context)
    {
        super(context);
        init(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrset)
    {
        super(context, attrset);
        init(context, attrset);
    }

    private void init(Context context, AttributeSet attrset)
    {
        inflate(context, R.layout.view_menu_item, this);
        // Made clickable so the row takes clicks and pressed states even before any listener is
        // set.
        setClickable(true);
        if(attrset != null)
        {
            TypedArray typedarray = getContext().obtainStyledAttributes(attrset, R.styleable.d);
            String text = typedarray.getString(0);
            // The text field is only looked up here, so it stays null when no attributes are
            // given.
            this.textView = (TextView)findViewById(R.id.text);
            this.textView.setText(text);
            Drawable drawable = typedarray.getDrawable(1);
            ImageView imageview = (ImageView)findViewById(R.id.icon);
            // With no icon attribute, the icon keeps whatever the layout gives it.
            if(drawable != null)
            {
                imageview.setImageDrawable(drawable);
            }
            typedarray.recycle();
        }
    }

    private TextView textView;
}
