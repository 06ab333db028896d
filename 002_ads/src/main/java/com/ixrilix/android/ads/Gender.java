/*
 * Two gender constants whose names are their only data.
 */
package com.ixrilix.android.ads;

public enum Gender {
	EMale, EFemale
}
