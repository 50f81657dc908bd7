/*
 * Ties each kind of form field to a view type number, a layout resource and the view holder that
 * renders it. fromViewType turns a number back into a constant, whose layoutId names the row
 * layout and whose createViewHolder wraps the view. Each holder receives the LocalFieldValues
 * passed in, so holders read and write the same value map they are given. The constant names match
 * the type tags that Jackson uses in FormField and FieldValue.
 */
package com.elralix.android.tracker.task.entity.form;

import android.view.View;

import com.lacak.mobile.R;
import com.elralix.android.tracker.task.form.CheckBoxFieldViewHolder;
import com.elralix.android.tracker.task.form.DateFieldViewHolder;
import com.elralix.android.tracker.task.form.DropdownFieldViewHolder;
import com.elralix.android.tracker.task.form.EmptyFieldViewHolder;
import com.elralix.android.tracker.task.form.FieldListAdapter;
import com.elralix.android.tracker.task.form.FieldViewHolder;
import com.elralix.android.tracker.task.form.FileFieldViewHolder;
import com.elralix.android.tracker.task.form.PhotoFieldViewHolder;
import com.elralix.android.tracker.task.form.RadioGroupFieldViewHolder;
import com.elralix.android.tracker.task.form.RatingBarFieldViewHolder;
import com.elralix.android.tracker.task.form.SeparatorFieldViewHolder;
import com.elralix.android.tracker.task.form.SignatureFieldViewHolder;
import com.elralix.android.tracker.task.form.TextFieldViewHolder;

public enum FieldType {
	/**
	 * This is the kind reported by UnknownField and UnknownValue, so fields with unrecognised tags
	 * still get a row with an empty holder.
	 */
	_unknown(0, R.layout.task_form_field_unknown) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new EmptyFieldViewHolder(view, localFieldValues);
		}
	},
	text(1, R.layout.task_form_field_text) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new TextFieldViewHolder(view, localFieldValues);
		}
	},
	checkbox_group(2, R.layout.task_form_field_checkbox) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new CheckBoxFieldViewHolder(view, localFieldValues);
		}
	},
	radio_group(3, R.layout.task_form_field_radiogroup) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new RadioGroupFieldViewHolder(view, localFieldValues);
		}
	},
	dropdown(4, R.layout.task_form_field_dropdown) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new DropdownFieldViewHolder(view, localFieldValues);
		}
	},
	rating(5, R.layout.task_form_field_ratingbar) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new RatingBarFieldViewHolder(view, localFieldValues);
		}
	},
	date(6, R.layout.task_form_field_date) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new DateFieldViewHolder(view, localFieldValues);
		}
	},
	/**
	 * Separator has a field subtype in FormField but no value subtype in FieldValue.
	 */
	separator(7, R.layout.task_form_field_separator) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new SeparatorFieldViewHolder(view, localFieldValues);
		}
	},
	/**
	 * The photo, signature and file holders also receive the adapter; the holders of the other
	 * kinds are built without it.
	 */
	photo(8, R.layout.task_form_field_photo) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new PhotoFieldViewHolder(view, localFieldValues, adapter);
		}
	},
	signature(9, R.layout.task_form_field_signature) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new SignatureFieldViewHolder(view, localFieldValues, adapter);
		}
	},
	file(10, R.layout.task_form_field_file) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter) {
			return new FileFieldViewHolder(view, localFieldValues, adapter);
		}
	};

	/**
	 * The numbers run from 0 to 10, one per constant with no repeats, so fromViewType finds at
	 * most one match. A new constant needs an unused number.
	 */
	public final int viewType;
	public final int layoutId;

	FieldType(int viewType, int layoutId) {
		this.viewType = viewType;
		this.layoutId = layoutId;
	}

	/**
	 * Builds the holder for a view of this kind. Kinds whose holders take no adapter ignore the
	 * adapter argument.
	 */
	public abstract FieldViewHolder createViewHolder(View view, LocalFieldValues localFieldValues, FieldListAdapter adapter);

	/**
	 * Returns null for a number outside 0 to 10, e.g. 11.
	 */
	public static FieldType fromViewType(int viewType) {
		for (FieldType fieldType : values()) {
			if (fieldType.viewType == viewType) {
				return fieldType;
			}
		}

		return null;
	}
}
