/*
 * Fragment base holding two flags: visible, toggled by markVisible and markHidden, and
 * viewCreated, set by subclasses; needsRefresh here always returns false.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.support.v4.app.Fragment;

public class VisibleFragment extends Fragment {
	boolean visible = false;
	boolean viewCreated = false;

	public void markVisible() {
		this.visible = true;
	}

	public void markHidden() {
		this.visible = false;
	}

	public boolean needsRefresh() {
		return false;
	}
}
