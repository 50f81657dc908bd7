/*
 * Lets an implementing type report an integer code through its single getCode method.
 */
package com.elralix.android.tracker.entity;

public interface Codeable {
	int getCode();
}
