/*
 * Single-method callback interface that takes no arguments and returns nothing.
 */
package com.ixrilix.android.ads;

public interface LogUtilChangeListener {
	void onChanged();
}
