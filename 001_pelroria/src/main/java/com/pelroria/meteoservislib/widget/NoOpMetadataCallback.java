/*
 * Has no state or methods of its own and ignores its constructor argument.
 */
package com.pelroria.meteoservislib.widget;

final class NoOpMetadataCallback implements com.google.android.gms.drive.metadata.b
{
	NoOpMetadataCallback(SituationItemView container) { }
}
