/*
 * Uses reflection to test an object's public final instance fields for null, and gives a
 * three-valued Result. areAnyNull and areAllNull pick a Test: either a plain null check, or one
 * that also counts blank Strings as null. They run it over getFields() and skip fields that are
 * not public, final and non-static. An IllegalAccessException gives FAIL, which stops the scan and
 * is returned. An object with no qualifying fields gives FALSE from areAnyNull and TRUE from
 * areAllNull.
 */
package com.ixdador.android.utils;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class TupleUtils {
    /**
     * Three outcomes, each with a Boolean (null for FAIL) and a signed int of 1, 0 or -1.
     */
    public enum Result {
        TRUE(true,1),
        FALSE(false,0),
        FAIL(null,-1)
                ;
        private final Boolean bool;
        private final int signedInt;

        private Result(Boolean bool, int signedInt) {
            this.bool = bool;
            this.signedInt = signedInt;
        }

        public Boolean getBoolean() {
            return bool;
        }

        /**
         * FAIL coerces to false, the same as FALSE.
         */
        public boolean getCoercedPrimitiveBoolean() {
            return bool != null && bool;
        }

        /**
         * Throws for FAIL, because null has no primitive boolean form.
         */
        public boolean getPrimitiveBoolean() throws NullPointerException {
            if(bool == null) {
                throw new NullPointerException("The value of this item cannot be represented in a primitive boolean form.");
            }
            return bool;
        }

        public int getPrimitiveInteger() {
            return getSignedInteger();
        }

        public int getSignedInteger() {
            return signedInt;
        }

        /**
         * Gives 1 or 0, and null for FAIL instead of -1.
         */
        public Integer getUnsignedInteger() {
            return signedInt == -1 ? null : signedInt;
        }
    }

    private interface Test<T> {
        Result passesTest(T tuple, Field field);
    }

    /**
     * Gives TRUE for a null field value, FALSE otherwise, and FAIL when reading the field throws
     * IllegalAccessException.
     */
    private static <T> Test<T> standardNullTest(final T tuple) {
        return new Test<T>() {
            @Override
            public Result passesTest(T tuple, Field field) {
                Result result;
                try {
                    result = field.get(tuple) == null ? Result.TRUE : Result.FALSE;
                } catch (IllegalAccessException e) {
                    result = Result.FAIL;
                }
                return result;
            }
        };
    }

    private static <T> Test<T> stringNullTest(final T tuple) {
        return new Test<T>() {
            private Test<T> standardTest = standardNullTest(tuple);

            // Blank means empty, or made only of characters that String.trim removes (code points
            // up to U+0020).
            private boolean isEmpty(@NonNull String subject) {
                return subject.length() <= 0 || subject.trim().length() <= 0;
            }

            @Override
            public Result passesTest(T tuple, Field field) {
                Result result;
                try {
                    result = standardTest.passesTest(tuple, field);
                    // When the field is not null, a blank String value turns FALSE into TRUE, so "
                    // " counts as null. Values that are not Strings keep FALSE.
                    if(standardTest.passesTest(tuple, field).equals(Result.FALSE)) {
                        Object obj = field.get(tuple);
                        if(obj instanceof String && isEmpty((String)obj)) {
                            result = Result.TRUE;
                        }
                    }
                } catch (IllegalAccessException e) {
                    result = Result.FAIL;
                }
                return result;
            }
        };
    }

    private static boolean hasProperFieldModifiers(Field field) {
        final int mods = field.getModifiers();
        // Only public final instance fields are tested; for example, a public field that is not
        // final is ignored entirely.
        return (Modifier.isFinal(mods) && Modifier.isPublic(mods) && !Modifier.isStatic(mods));
    }

    public static <T> Result areAnyNull(T tuple) {
        return areAnyNull(tuple, false);
    }

    public static <T> Result areAllNull(T tuple) {
        return areAllNull(tuple, false);
    }

    /**
     * Returns the first result that is not FALSE: TRUE at the first null field, or FAIL at the
     * first field that cannot be read. getFields() promises no order, so which of the two comes
     * back first may depend on that order.
     */
    public static <T> Result areAnyNull(T tuple, boolean emptyStringsAreNull) {
        Test<T> litmus;
        if(emptyStringsAreNull) {
            litmus = stringNullTest(tuple);
        } else {
            litmus = standardNullTest(tuple);
        }
        Result result;
        for(Field f : tuple.getClass().getFields()) {
            if(hasProperFieldModifiers(f)) {
                result = litmus.passesTest(tuple, f);
                if(result.equals(Result.FALSE)) {
                    continue;
                } else {
                    return result;
                }
            }
        }
        result = Result.FALSE;
        return result;
    }

    /**
     * Mirrors areAnyNull: it returns the first result that is not TRUE, which is FALSE at the
     * first non-null field or FAIL at the first field that cannot be read.
     */
    public static <T> Result areAllNull(T tuple, boolean emptyStringsAreNull) {
        Test<T> litmus;
        if(emptyStringsAreNull) {
            litmus = stringNullTest(tuple);
        } else {
            litmus = standardNullTest(tuple);
        }
        Result result;
        for(Field f : tuple.getClass().getFields()) {
            if(hasProperFieldModifiers(f)) {
                result = litmus.passesTest(tuple, f);
                if(result.equals(Result.TRUE)) {
                    continue;
                } else {
                    return result;
                }
            }
        }
        result = Result.TRUE;
        return result;
    }

}
