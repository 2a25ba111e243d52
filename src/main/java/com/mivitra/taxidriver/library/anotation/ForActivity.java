package com.mivitra.taxidriver.library.anotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks bindings that belong to a single activity.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ForActivity {
}
