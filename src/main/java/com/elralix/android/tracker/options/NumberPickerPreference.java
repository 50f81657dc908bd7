package com.elralix.android.tracker.options;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.lacak.mobile.R;

/**
 * Integer preference edited in a number-picker dialog.
 */
public class NumberPickerPreference extends BaseDialogPreference {

	private int minValue, maxValue, defaultValue;
	private NumberPicker picker;

	public NumberPickerPreference(Context context) {
		this(context, null);
	}

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without attrs, the bounds and default all stay 0.
		if (attrs == null) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.numberpicker);
		minValue = a.getInteger(R.styleable.numberpicker_minValue, 0);
		// The bounds fall back to 0..200 when the XML does not set them.
		maxValue = a.getInteger(R.styleable.numberpicker_maxValue, 200);
		defaultValue = a.getInteger(R.styleable.numberpicker_defaultValue, 0);
		a.recycle();
		setDialogLayoutResource(R.layout.pref_number_picker);
	}

	@Override protected View onCreateDialogView() {
		LayoutInflater factory = LayoutInflater.from(getContext());
		return factory.inflate(R.layout.pref_number_picker, null);
	}

	@Override protected int getDialogHeight() {
		return 360;
	}

	@Override protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		picker = view.findViewById(R.id.pref_num_picker);
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		picker.setValue(getValue());
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Clearing focus applies any number still being typed in the picker's text field
			// before getValue reads it.
			picker.clearFocus();
			saveValue(picker.getValue());
		}
	}

	private void saveValue(int value) {
		// commit() writes synchronously, so getValue sees the new number right away. notifyChanged
		// then redraws the summary.
		getEditor().putInt(getKey(), value).commit();
		notifyChanged();
	}

	@Override protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Restores the stored value or stores the XML default. No field here caches the value,
		// because getValue always reads the preferences.
		int value = restorePersistedValue ?
				getPersistedInt(this.defaultValue) : (Integer) defaultValue;
		if (!restorePersistedValue) {
			persistInt(value);
		}
	}

	@Override protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInteger(index, defaultValue);
	}

	public int getValue() {
		return getSharedPreferences().getInt(getKey(), defaultValue);
	}

}
