/*
 * Defines the value constraints used by generated model fields: an interface that reports its
 * type, bounds and default and can test or coerce a value, with integer and string implementations
 * and the unchecked exception both throw. Callers use isValidValue to test a value, or
 * getConstrainedValue to get one that passes. For integers that falls back to the default; for
 * strings it falls back to the default or truncates. Null passes every integer check, and passes a
 * string check when the minimum length is zero.
 */
package com.ixdador.android.data.models.generated.constraint;

public interface Constraint<T> {
    /**
     * Lets callers tell an integer constraint from a string one without instanceof.
     */
    public static enum Type {
        INTEGER,
        STRING
    }

    public Constraint.Type getConstraintType();

    public int getConstrainedMinimum();

    public int getConstrainedMaximum();

    public T getDefaultValue();

    /**
     * Returns a value that passes isValidValue, or throws ConstraintFailedException when none can
     * be produced.
     */
    public T getConstrainedValue(T value);

    public boolean isValidValue(T value);


    public static class IntegerConstraint implements Constraint<Integer> {
        private final int min;
        private final int max;
        private final Integer defaultValue;

        public IntegerConstraint(Integer min, Integer max) {
            this(min, max, (Integer) null);
        }

        /**
         * A null min becomes Integer.MIN_VALUE, and a null max or one below min becomes
         * Integer.MAX_VALUE; for example (10, 5) gives the range 10 to Integer.MAX_VALUE.
         */
        public IntegerConstraint(Integer min, Integer max, Integer defaultValue) {
            this.min = (min == null ? Integer.MIN_VALUE : min);
            this.max = (max != null && max >= this.min ? max : Integer.MAX_VALUE);
            this.defaultValue = defaultValue;
        }

        public Constraint.Type getConstraintType() {
            return Constraint.Type.INTEGER;
        }

        public int getConstrainedMinimum() {
            return min;
        }

        public int getConstrainedMaximum() {
            return max;
        }

        /**
         * Throws instead of returning null, so getConstrainedValue never returns null for an
         * invalid input.
         */
        public Integer getDefaultValue() {
            if (defaultValue == null) {
                throw new ConstraintFailedException("The provided value is invalid and no default could be found.");
            } else {
                return defaultValue;
            }
        }

        /**
         * Out-of-range values are replaced by the default, not clamped: with PreferredSalaryMax,
         * -5 becomes the default 0.
         */
        public Integer getConstrainedValue(Integer value) {
            return !isValidValue(value) ? getDefaultValue() : value;
        }

        public boolean isValidValue(Integer value) {
            // Bounds are inclusive, and null counts as valid, so it passes through
            // getConstrainedValue unchanged.
            return (value == null || (min <= value && value <= max));
        }
    }


    public static class StringConstraint implements Constraint<String> {
        private final int min;
        private final int max;
        private final String defaultValue;
        /**
         * The regex must match the whole string through String.matches; null skips the pattern
         * check.
         */
        private final String pattern;

        public StringConstraint(Integer min, Integer max) {
            this(min, max, null, null);
        }

        public StringConstraint(Integer min, Integer max, String defaultValue) {
            this(min, max, defaultValue, null);
        }

        public StringConstraint(Integer min, Integer max, String defaultValue, String pattern) {
            // A negative or null min becomes 0, and a null max or one below min becomes
            // Integer.MAX_VALUE, so accepted lengths always lie in 0..max.
            this.min = (min != null && min >= 0 ? min : 0);
            this.max = (max != null && max >= this.min ? max : Integer.MAX_VALUE);
            this.defaultValue = defaultValue;
            this.pattern = pattern;
        }

        public Constraint.Type getConstraintType() {
            return Constraint.Type.STRING;
        }

        public int getConstrainedMinimum() {
            return min;
        }

        public int getConstrainedMaximum() {
            return max;
        }

        public String getDefaultValue() {
            if (defaultValue == null) {
                throw new ConstraintFailedException("The provided value is invalid and no default could be found.");
            } else {
                return defaultValue;
            }
        }

        /**
         * If a default or a pattern is set, an invalid value goes straight to getDefaultValue,
         * which throws when only a pattern was given. Otherwise constrain truncates or throws. For
         * example, String255 with no pattern returns the first 255 characters of a 300-character
         * string.
         */
        public String getConstrainedValue(String stringValue) {
            if (!isValidValue(stringValue)) {
                if (defaultValue != null || pattern != null) {
                    return getDefaultValue();
                }
                stringValue = constrain(stringValue);
            }
            return stringValue;
        }

        private String constrain(String stringValue) {

            // Reached only when null failed isValidValue, which happens only when min is above 0.
            if (stringValue == null) {
                if (min > 0) {
                    // We cant create a string with a size larger than zero. as it needs to be null
                    throw new ConstraintFailedException("The provided value could not be constrained. As it is null and doesnt meet the minimum length.");
                }
                stringValue = null;
            } else if (stringValue.length() > max) {
                // Its too large. Grab the proper part
                stringValue = stringValue.substring(0, max);
            } else if (stringValue.length() < min) {
                // We cant create a string smaller than the minimum requested length
                throw new ConstraintFailedException("The provided value could not be constrained. As it does not meet the minimum length.");
            }
            return stringValue;
        }

        public boolean isValidValue(String value) {
            boolean valid = false;
            // Null passes only when min is 0, since the constructor keeps min at 0 or more. A
            // non-null value must match the pattern and have a length in min..max inclusive.
            if (value != null
                    || min <= 0) {
                if (value != null) {
                    boolean validPattern = (pattern == null || value.matches(pattern));
                    valid = validPattern
                            && value.length() <= max
                            && value.length() >= min;
                } else {
                    valid = true;
                }
            }
            return valid;
        }
    }

    /**
     * Declared inside an interface, this class is implicitly public and static, so callers can
     * write new Constraint.ConstraintFailedException(...) without an enclosing instance.
     */
    public class ConstraintFailedException extends RuntimeException {
        public ConstraintFailedException() {
            super();
        }

        public ConstraintFailedException(String detailMessage) {
            super(detailMessage);
        }

        public ConstraintFailedException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ConstraintFailedException(Throwable throwable) {
            super(throwable);
        }
    }
}
