// Stand-in for the Mapbar map SDK (com.mapbar.android.maps): the Activity base class of screens that show a MapView.
package com.mapbar.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
