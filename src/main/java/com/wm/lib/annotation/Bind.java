/*
 * Marks a field with the external key it maps to and the string that counts as true when the field
 * is a Boolean.
 */
package com.wm.lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Bind {
	public String value() default "";
	public String trueValue() default "1";
}
