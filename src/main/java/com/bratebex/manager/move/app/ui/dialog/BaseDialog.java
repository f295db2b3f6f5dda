/*
 * Base window for the app's dialogs: it loads a shared layout with a title row, a content area and
 * two buttons. It exposes those views as public fields, and subclasses add their own layout to the
 * content area through inflateContent.
 */
package com.bratebex.manager.move.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;

public class BaseDialog extends Dialog {

	private static final String TAG = BaseDialog.class.getSimpleName();

	public final Context context;
	/**
	 * Holds the view with id title, not the layout's outermost view.
	 */
	public View root;
	public ImageView icon;
	public TextView titleText;
	public LinearLayout content;
	public LinearLayout buttonContainer;
	public Button leftButton;
	public Button rightButton;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		this.context = context;

		setContentView(R.layout.dialog_base);

		root = findViewById(R.id.title);
		icon = (ImageView) findViewById(R.id.title_icon);
		titleText = (TextView) findViewById(R.id.title_text);
		content = (LinearLayout) findViewById(R.id.content);
		buttonContainer = (LinearLayout) findViewById(R.id.btn_container);
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);

	}

	@Override
	public void setTitle(int titleId) {
		titleText.setText(titleId);
	}

	@Override
	public void show() {
		// Any exception from showing or dismissing is dropped, so callers never see a failure from
		// these calls.
		try {
			super.show();
		} catch (Exception e) {

		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	public final View inflateContent(int contentLayoutId) {
		// Inflated without a parent, so the layout root's own layout parameters are ignored; each
		// call appends another child rather than replacing earlier content.
		View content = getLayoutInflater().inflate(contentLayoutId, null);
		this.content.addView(content);
		return content;
	}

}
