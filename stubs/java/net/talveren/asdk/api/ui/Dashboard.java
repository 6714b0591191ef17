// Stand-in for the social SDK's dashboard, a sign-in service that is not rebuilt: launching it is
// logged under the tag Dashboard.
package net.talveren.asdk.api.ui;

import android.content.Context;
import android.util.Log;

public class Dashboard
{
	public static void launch(Context context)
	{
		Log.i("Dashboard", "launch");
	}
}
