/*
 * Loading indicator that inflates an icon, a text label and a dot label. While its window is
 * visible, the icon's frame animation runs and a Handler loop rewrites the dots every 300 ms.
 * Hiding the window stops both.
 */
package com.bratebex.manager.move.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;

public class LoadingAnimView extends LinearLayout
{
    // Cycles the symbol text through one to three dots every 300 ms
    final class AnimHandler extends Handler
    {

        @Override
        public final void handleMessage(Message message)
        {
            switch(message.what)
            {
            case 1:
                // arg1 counts ticks, and the remainder adds zero to two dots after the first, so
                // arg1 4 gives 4 % 3 = 1 and the text "..".
                int i = message.arg1 % 3;
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append(".");
                for(int j = 0; j < i; j++)
                {
                    stringbuilder.append(".");
                }

                symbolView.setText(stringbuilder);
                // Each tick posts the next with arg1 one higher, so the loop runs until
                // removeMessages clears it.
                sendMessageDelayed(obtainMessage(1, 1 + message.arg1, 0), 300L);
                break;
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // Each time the view becomes visible, the dot counter restarts at 0.
        if(visibility == VISIBLE)
        {
            ((AnimationDrawable)this.iconView.getDrawable()).start();
            // The icon drawable from the layout must be an AnimationDrawable, or the casts above
            // throw.
            this.handler.sendMessage(this.handler.obtainMessage(1, 0, 0));
        } else
        {
            ((AnimationDrawable)this.iconView.getDrawable()).stop();
            // Removing pending ticks ends the loop; without it the hidden view would keep
            // re-posting itself.
            this.handler.removeMessages(1);
        }
    }

    /**
     * Created on the thread that builds the view, so ticks run on that thread's looper.
     */
    final AnimHandler handler = new AnimHandler();
    private ImageView iconView;
    private Context appContext;
    private TextView textView;
    private TextView symbolView;

    public LoadingAnimView(Context context, AttributeSet attrset)
    {
        super(context, attrset);
        this.appContext = context.getApplicationContext();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(this.appContext, R.layout.view_loading_anim, this);
        this.iconView = (ImageView)findViewById(R.id.loading_icon);
        this.textView = (TextView)findViewById(R.id.loading_text);
        this.symbolView = (TextView)findViewById(R.id.loading_symbol);
    }
}
