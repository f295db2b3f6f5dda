/*
 * A cancellable progress dialog: callers push values through updateProgress and setMessage. The
 * right button, relabelled as cancel, or the back key switches it into a cancelling state and
 * invokes the Canceller if one is set. This class never closes the dialog itself when cancelled;
 * it hides its buttons and leaves dismissal to the caller.
 */
package com.bratebex.manager.move.app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;

public class ProgressDialog extends BaseDialog implements
		DialogInterface.OnKeyListener, View.OnClickListener {
	private static final String TAG = ProgressDialog.class.getName();

	private TextView messageView;
	private ProgressBar progressBar;
	private TextView percentView;
	public TextView sizeView;
	private ProgressDialog.Canceller canceller;

	/**
	 * Notified when the user cancels the dialog.
	 */
	public interface Canceller {
		public boolean isCancelled();
	}

	/**
	 * Sets the object notified when the user cancels. May be null.
	 * 
	 * @param canceller
	 */
	public final void setCanceller(ProgressDialog.Canceller canceller) {
		this.canceller = canceller;
	}

	public final void setMessage(String message) {
		messageView.setText(message);
	}

	public ProgressDialog(Context context) {

		super(context);

		setCancelable(false);
		setCanceledOnTouchOutside(false);
		View view = inflateContent(R.layout.dialog_progress_bar);
		messageView = (TextView) view.findViewById(R.id.message);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		percentView = (TextView) view.findViewById(R.id.progressbar_progress_percent);
		sizeView = (TextView) view.findViewById(R.id.progressbar_progress_size);
		setOnKeyListener(this);
		leftButton.setVisibility(View.GONE);
		rightButton.setText(R.string.common_cancel);
		rightButton.setBackgroundResource(R.drawable.selector_btn_recommend);
		rightButton.setOnClickListener(this);
	}

	public final void updateProgress(int progressSoFar,
			int progressMax) {
		final int progress;

		if (progressMax > 0) {
			// Integer percentage rounded down: 30 of 120 gives 3000/120 = 25, shown as "25%"
			// beside "30/120". A maximum of zero or less shows 100%.
			progress = (progressSoFar * 100) / progressMax;
		} else {
			progress = 100;
		}

		progressBar.setProgress(progress);
		percentView.setText(String.valueOf(progress) + "%");
		sizeView.setText(String.valueOf(progressSoFar) + "/"
				+ String.valueOf(progressMax));
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.btn_right:
			cancelProgress();
			break;

		default:
			break;
		}
	}

	/**
	 * 设置界面状态并调用Canceller该取消了
	 */
	private void cancelProgress() {
		if (canceller != null) {
			canceller.isCancelled();
		}

		messageView.setText(R.string.dialog_progress_bar_canceling);
		// Hiding the buttons keeps the cancel button from being pressed again while cancelling.
		buttonContainer.setVisibility(View.GONE);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		// Each back key event, down and up alike, is consumed and runs cancelProgress; other keys
		// are passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelProgress();
			result = true;
		}

		return result;
	}
}
