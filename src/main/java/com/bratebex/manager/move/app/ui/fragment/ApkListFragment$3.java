/*
 * Click handler that opens the owning fragment's options menu, which must exist before the click.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

final class ApkListFragment$3 implements View.OnClickListener {
	final ApkListFragment fragment;

	ApkListFragment$3(ApkListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		this.fragment.optionsMenu.show();
	}
}
