/*
 * A complication provider service built the same way as CalendarComplication. It inherits
 * everything from ComplicationProviderServiceBase except the identifier.
 */
package com.jalnetra.wearcalendar;

import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.RT;

@ClassMetadata(clazz = -1989127187527086300L, container = -1989127187527086300L, user = true)
public class NextEventComplication extends ComplicationProviderServiceBase {

	static {
		RT.onClassInit(NextEventComplication.class);
	}

	@MethodMetadata(method = -371590052653246320L)
	public NextEventComplication(){
	   super();
	}

	@Override
	@MethodMetadata(method = 5619902060840990208L)
	protected String getComplication() {
		// This identifier is the only thing that sets this service apart from
		// CalendarComplication.
		return "NEXT_EVENT_COMPLICATION";
	}
}
