/*
 * Declares no methods, so implementing it adds only a type tag.
 */
package com.ixrilix.android.ads.views;

public interface AdMarker {

}
