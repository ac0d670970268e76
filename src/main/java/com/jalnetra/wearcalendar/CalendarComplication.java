/*
 * A complication provider service that differs from ComplicationProviderServiceBase only in the
 * identifier it returns. All other behaviour is inherited.
 */
package com.jalnetra.wearcalendar;

import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.RT;

@ClassMetadata(clazz = -3884295336582598875L, container = -3884295336582598875L, user = true)
public class CalendarComplication extends ComplicationProviderServiceBase {

	static {
		RT.onClassInit(CalendarComplication.class);
	}

	@MethodMetadata(method = 247093913764743600L)
	public CalendarComplication(){
	   super();
	}

	@Override
	@MethodMetadata(method = -1667822755535233000L)
	protected String getComplication() {
		// This constant is the whole difference from NextEventComplication, which returns a
		// different identifier.
		return "CALENDAR_COMPLICATION";
	}
}
