/*
 * A one-button confirmation dialog built on BaseDialog. Every constructor first inflates the
 * confirm content and then sets the message; one constructor also sets and shows a hint. It wires
 * only the right button, which dismisses, and the back key; touching outside does not close it.
 */
package com.bratebex.manager.move.app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;

public final class ConfirmDialog extends BaseDialog implements
		DialogInterface.OnKeyListener, View.OnClickListener {

	private TextView messageView;

	private TextView hintView;

	public CheckBox noRemindBox;

	public ConfirmDialog(Context context, CharSequence message) {
		super(context);
		initViews();
		messageView.setText(message);
	}

	public ConfirmDialog(Context context, int messageId) {
		super(context);
		initViews();
		messageView.setText(messageId);
	}

	public ConfirmDialog(Context context, CharSequence message, int hintId) {
		super(context);
		initViews();
		messageView.setText(message);
		hintView.setText(hintId);
		hintView.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		View view = inflateContent(R.layout.dialog_confirm);
		messageView = (TextView) view.findViewById(R.id.message);
		hintView = (TextView) view.findViewById(R.id.hint);
		// Public so callers can read or set it; this class never reads it.
		noRemindBox = (CheckBox) view.findViewById(R.id.no_remind);
		setOnKeyListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.btn_right:
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Every key down event is consumed; on the up event back dismisses and other keys are
		// passed on, so back-down returns true and volume-up returns false.
		boolean result = true;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismiss();
			} else {
				result = false;
			}
		}
		return result;
	}

}
