/*
 * Ad content kinds; an unknown or missing name in the answer becomes EAdNONE.
 */
package com.ixrilix.android.ads;

public enum AdModel {
	EAdNONE, EAdTXT, EAdJPG, EAdPNG, EAdGIF, EAdHTML5, EAdIHTML5
}
