package com.elralix.android.tracker.options;

import app.tracker.DeviceIdFormatter;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.prefs.MaterialDialogPreference;

/**
 * Base for the dialog preferences here. Each subclass supplies its own dialog height.
 */
public abstract class BaseDialogPreference extends MaterialDialogPreference {

	public BaseDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	@Override protected void showDialog(Bundle state) {
		// The dialog exists only after super.showDialog, so the listener and height must be
		// applied after this call.
		super.showDialog(state);
		MaterialDialog dialog = (MaterialDialog) getDialog();
		dialog.setOnDismissListener(this);
		DeviceIdFormatter.applyDialogHeight(getDialog(), getContext(), getDialogHeight());
	}

	protected abstract int getDialogHeight();
}
