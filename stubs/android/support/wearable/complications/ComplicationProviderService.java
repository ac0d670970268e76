// Stand-in for the Wear OS support library's complication provider service (not served by a
// registry). The host (the watch face's complication system) starts the service and calls
// onComplicationUpdate with a ComplicationManager that takes the data back.
package android.support.wearable.complications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ComplicationProviderService extends Service {

	public abstract void onComplicationUpdate(int complicationId, int type, ComplicationManager manager);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
