/*
 * Computes a count for a class of numbered constants from the largest value among its static
 * fields of a chosen type.
 */
package com.ixdador.android.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ReflectionUtils {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface EnumClass {
		/**
		 * Added to the largest value found; with the default 1 and constants 0, 1, 2 the result is
		 * 3.
		 */
		int finalIncrement() default 1;
		Class<?> scanForType() default int.class;
	}

	public static int GetEnumCount(Class<?> klass) {
		EnumClass ec = klass.getAnnotation(EnumClass.class);
		if (ec == null) {
			throw new RuntimeException("The supplied class isn't attributed with "+
					EnumClass.class.getCanonicalName());
		}
		// Starts at 0, so negative constants never lower the result.
		int largest = 0;
		for (Field field : klass.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) &&
					field.getType().equals(ec.scanForType())) {
				try {
					int val = field.getInt(null);
					if (val > largest) largest = val;
				}
				catch (IllegalAccessException ignore) {}
			}
		}
		return largest + ec.finalIncrement();
	}
}
