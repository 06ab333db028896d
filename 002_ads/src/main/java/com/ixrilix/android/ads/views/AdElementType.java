/*
 * An enum of four bare constants, ENONE, EIMG, ETXT and EGIF, with no fields or methods.
 */
package com.ixrilix.android.ads.views;

enum AdElementType {
	ENONE, EIMG, ETXT, EGIF
}
