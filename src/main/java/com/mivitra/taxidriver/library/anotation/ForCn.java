package com.mivitra.taxidriver.library.anotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier distinguishing its bindings from those marked with {@link ForApp}.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForCn {
}
