/* Stand-in for the Probelytics telemetry runtime: a marker annotation that does nothing. */
package com.probelytics.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD})
public @interface OnThrowToggle {
}
