/*
 * Complication provider service for the agenda whose behaviour comes from
 * ComplicationProviderServiceBase. It supplies only the AGENDA_COMPLICATION identifier, plus RT
 * entry and throw reporting gated by the static toggles.
 */
package com.jalnetra.wearcalendar;

import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

@ClassMetadata(user = true, clazz = 1011328856460146529L, container = 1011328856460146529L)
public class AgendaComplication extends
		ComplicationProviderServiceBase {

	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;

	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	@MethodMetadata(method = -1823890246662043672L)
	public AgendaComplication() {
		super();
		if ($ON_ENTER_TOGGLE) {
			RT.onEnter(3315230408147581920L, null);
		}
	}

	static {
		RT.onClassInit(AgendaComplication.class);
	}

	@Override
	@MethodMetadata(method = -3947465663822733088L)
	protected String getComplication() {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(-510797194539054400L, this);
			}
			// Returns the same constant on every call; it is the identifier this service gives its
			// base class.
			return "AGENDA_COMPLICATION";
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(e, -510797194539054400L, this);
			}
			throw e;
		}
	}

}
