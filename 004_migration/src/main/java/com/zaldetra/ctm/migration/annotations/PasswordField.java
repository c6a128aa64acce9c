/*
 * Declares a marker annotation with no elements, kept at runtime so reflection can find it on
 * fields, methods or parameters.
 */
package com.zaldetra.ctm.migration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface PasswordField { }
