package com.mivitra.taxidriver.library.anotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier for application-level bindings.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForApp {
}
