/*
 * Declares BubbleScope, a runtime-retained javax.inject scope annotation that ties a binding's
 * lifetime to its component.
 */
package com.brinono.ssbs.swegamification.di;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface BubbleScope {
}
