package com.elralix.android.tracker.options;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lacak.mobile.R;

/**
 * Picks the tracking mode with radio buttons. The modeValues, modeDescriptions and choices arrays
 * are all indexed in the same order.
 */
public class TrackingModePreference extends BaseDialogPreference implements RadioGroup.OnCheckedChangeListener {

	@BindView(R.id.modePicker) protected RadioGroup modePicker;
	@BindView(R.id.trackModeDescription) protected TextView descriptionView;
	@BindViews({R.id.trackingModePrecise, R.id.trackingModePreciseLbs, R.id.trackingModeBalanced}) protected RadioButton[] choices;

	protected String[] modeValues, modeDescriptions;
	protected Unbinder unbinder;
	private String selectedMode;
	private String description;

	public TrackingModePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		Resources res = getContext().getResources();
		modeValues = res.getStringArray(R.array.trackingTypeValues);
		modeDescriptions = res.getStringArray(R.array.trackingTypeDescriptions);
	}

	@Override protected View onCreateDialogView() {
		LayoutInflater factory = LayoutInflater.from(getContext());
		View dialog = factory.inflate(R.layout.tracking_mode_picker, null);
		// The binding is redone each time the dialog is created and released in onDialogClosed.
		unbinder = ButterKnife.bind(this, dialog);

		String[] names = getContext().getResources().getStringArray(R.array.trackingTypes);
		// Labels are set by child position. The radio group needs at least as many children as
		// modeValues, in the same order.
		for (int i = 0; i < modeValues.length; i++) {
			((RadioButton) modePicker.getChildAt(i)).setText(names[i]);
		}

		modePicker.setOnCheckedChangeListener(this);
		return dialog;
	}

	@Override protected int getDialogHeight() {
		return 440;
	}

	@Override protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		int checkedIndex = findSelectedIndex();
		// If the stored mode is unknown, check(-1) clears the selection and the description is
		// left unchanged.
		modePicker.check(checkedIndex < 0 ? -1 : choices[checkedIndex].getId());
		if (checkedIndex >= 0) {
			updateDescription();
		}
	}

	private int findSelectedIndex() {
		for (int i = 0; i < modeValues.length; i++) {
			if (modeValues[i].equals(selectedMode)) {
				return i;
			}
		}
		return -1;
	}

	@Override protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int checkedIndex = getCheckedIndex();
			// Confirming with nothing checked falls back to the last mode value.
			checkedIndex = checkedIndex < 0 ? modeValues.length - 1 : checkedIndex;
			setMode(modeValues[checkedIndex]);
			if (callChangeListener(selectedMode)) {
				persistString(selectedMode);
			}
		}
		// Unbinding nulls the views. Code that touches them afterwards must handle null, as
		// getCheckedIndex does.
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	private int getCheckedIndex() {
		// modePicker is null before the dialog view is created and after unbind.
		if (modePicker == null) {
			return -1;
		}
		int checkedId = modePicker.getCheckedRadioButtonId();
		for (int i = 0; i < choices.length; i++) {
			if (choices[i].getId() == checkedId) {
				return i;
			}
		}
		return -1;
	}

	@Override protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			if (defaultValue == null) {
				// Without an XML default, the stored mode falls back to "balanced".
				setMode(getPersistedString("balanced"));
			} else {
				setMode(getPersistedString(defaultValue.toString()));
			}
		} else {
			setMode(defaultValue.toString());
		}
	}

	public String getDescription() {
		return description;
	}

	private void setMode(String value) {
		this.selectedMode = value;
		int index = findSelectedIndex();
		// An unknown mode gets an empty description, which also becomes the summary.
		description = index >= 0 ? modeDescriptions[index] : "";
	}

	/**
	 * Keeps the description text in step while the user changes the selection.
	 */
	@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
		updateDescription();
	}

	protected void updateDescription() {
		int checkedIndex = getCheckedIndex();
		descriptionView.setText(checkedIndex >= 0 ? modeDescriptions[checkedIndex] : "");
	}

}
