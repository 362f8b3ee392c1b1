/* Stand-in for the Baidu map SDK's initializer (the map is a renderer that no registry serves):
 * it only remembers the application context that the map stand-ins may need. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	static Context context;

	public static void initialize(Context applicationContext) {
		context = applicationContext;
	}
}
