/*
 * Base type for one form field's value. Jackson picks the concrete class from the JSON "type"
 * property, and getType reports that kind back as a FieldType.
 */
package com.elralix.android.tracker.task.entity.form;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxValue;
import com.elralix.android.tracker.task.entity.form.date.DateValue;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownValue;
import com.elralix.android.tracker.task.entity.form.file.FileValue;
import com.elralix.android.tracker.task.entity.form.photo.PhotoValue;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupValue;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarValue;
import com.elralix.android.tracker.task.entity.form.signature.SignatureValue;
import com.elralix.android.tracker.task.entity.form.text.TextValue;

/**
 * EXISTING_PROPERTY with visible set means the tag is an ordinary property of each value, still
 * handed to the object on reading. A tag with no listed subtype, such as separator, deserializes
 * to UnknownValue.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = As.EXISTING_PROPERTY, visible = true, property = "type", defaultImpl = UnknownValue.class)
@JsonSubTypes({
	@Type(value = TextValue.class, name = "text"),
	@Type(value = CheckBoxValue.class, name = "checkbox_group"),
	@Type(value = RadioGroupValue.class, name = "radio_group"),
	@Type(value = DropdownValue.class, name = "dropdown"),
	@Type(value = RatingBarValue.class, name = "rating"),
	@Type(value = DateValue.class, name = "date"),
	@Type(value = FileValue.class, name = "file"),
	@Type(value = PhotoValue.class, name = "photo"),
	@Type(value = SignatureValue.class, name = "signature"),
})
public interface FieldValue
{
	FieldType getType();
}
