/*
 * Custom title bar built from an inflated layout with a left image button, a title, a text field
 * and a container of right-side action buttons. Construction reads an optional title and left icon
 * from XML attributes. Buttons added at runtime go into the container, and buttonCount tracks how
 * many were added this way so recommend buttons can be placed ahead of them.
 */
package com.bratebex.manager.move.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;

public class ActionBar extends LinearLayout {
    /**
     * Counts every button added through addButtonAt, recommend buttons included; views the layout
     * already puts in the container are not counted.
     */
    private int buttonCount;
    
    public ActionBar(Context context) {
        super(context);
        init(context, null);
    }

    public ActionBar(Context context, AttributeSet attrset) {
        super(context, attrset);
        init(context, attrset);
        this.buttonCount = 0;
    }

    private void init(Context context, AttributeSet attrset)
    {
        this.context = context;
        inflate(context, R.layout.view_action_bar, this);

        this.left = (ImageButton)findViewById(R.id.left);
        this.titleView = (TextView)findViewById(R.id.title);
        this.editText = (EditText)findViewById(R.id.edit_text);
        this.actionContainer = (LinearLayout)findViewById(R.id.action_container);

        if(attrset != null)
        {
            // Index 0 of the returned array is read as the title and index 1 as the left icon, and
            // the array is recycled once both are read.
            TypedArray typedarray = getContext().obtainStyledAttributes(attrset, R.styleable.c);
            String title = typedarray.getString(0);
            if(title != null)
            {
                this.titleView.setText(title);
            }

            Drawable drawable = typedarray.getDrawable(1);
            if(drawable != null)
            {
                this.left.setImageDrawable(drawable);
            } else
            {
                // INVISIBLE rather than GONE, so the empty button still takes width. Its width is
                // reset to the left margin dimension, keeping the title's offset.
                this.left.setVisibility(View.INVISIBLE);
                // The cast expects the left button to sit in a LinearLayout within the inflated
                // layout.
                LayoutParams layoutparams = (LayoutParams) this.left.getLayoutParams();
                // getDimension yields pixels as a float, and the cast drops the fraction, so 16.5
                // becomes 16.
                layoutparams.width = (int)getResources().getDimension(R.dimen.activity_left_margin);
                this.left.setLayoutParams(layoutparams);
                requestLayout();
            }

            typedarray.recycle();
        }
    }

    private ImageButton addButtonAt(int imageId, View.OnClickListener listener, int index)
    {
        ImageButton imagebutton = new ImageButton(this.context, null, R.attr.actionbarRightItemStyle);

        // Each button fills the bar's height.
        ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams((int)this.context.getResources().getDimension(R.dimen.actionbar_right_button_width), ViewGroup.LayoutParams.MATCH_PARENT);
        imagebutton.setLayoutParams(layoutparams);
        imagebutton.setImageResource(imageId);
        imagebutton.setScaleType(ImageView.ScaleType.CENTER);
        // Every runtime button gets the same generic description.
        imagebutton.setContentDescription(this.context.getString(R.string.common_hint));
        imagebutton.setOnClickListener(listener);

        // An index of -1 appends at the end of the container.
        this.actionContainer.addView(imagebutton, index);
        requestLayout();
        this.buttonCount = 1 + this.buttonCount;
        return imagebutton;
    }

    public final ImageButton addButton(int imageId, View.OnClickListener listener)
    {
        return addButtonAt(imageId, listener, -1);
    }

    // Inserted in front of the buttons added through addButtonAt
    public final ImageButton addRecommendButton(View.OnClickListener listener)
    {
        // With no layout children and two added buttons the index is 2 - 2 = 0, and a later
        // recommend button also lands at 0, ahead of the earlier one.
        return addButtonAt(R.drawable.ic_action_recommend, listener, this.actionContainer.getChildCount() - this.buttonCount);
    }

    public final void addTextWatcher(TextWatcher textwatcher)
    {
        this.editText.addTextChangedListener(textwatcher);
    }

    private EditText editText;

    public ImageButton left;

    private LinearLayout actionContainer;

    public TextView titleView;

    /**
     * Kept from init for creating runtime buttons and reading their resources.
     */
    private Context context;
}
