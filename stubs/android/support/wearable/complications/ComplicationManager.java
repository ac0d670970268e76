// Stand-in for the Wear OS support library's ComplicationManager: the host's receiver of the data a
// provider computes; the host (the watch face's complication system) supplies the implementation.
package android.support.wearable.complications;

public abstract class ComplicationManager {

	public abstract void updateComplicationData(int complicationId, ComplicationData data);
}
