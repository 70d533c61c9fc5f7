// Stand-in for the AMap map SDK (map renderer): the activity a MapView lives in; a plain Activity here.
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
