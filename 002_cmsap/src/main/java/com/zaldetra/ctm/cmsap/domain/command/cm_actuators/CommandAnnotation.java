/*
 * A runtime-visible annotation that tags a command class with its action name and an optional
 * extra field name and value, each defaulting to empty.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CommandAnnotation {
  String action() default "";
  String additionalFieldName() default "";
  String additionalFieldValue() default "";
}
