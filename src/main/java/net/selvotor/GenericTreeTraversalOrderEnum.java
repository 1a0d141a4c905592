/*
 * Declares a two-constant enum: PRE_ORDER and POST_ORDER, nothing else.
 */
package net.selvotor;

public enum GenericTreeTraversalOrderEnum {
    /**
     * Declared first, so its ordinal is 0 and it sorts before POST_ORDER.
     */
    PRE_ORDER,
    POST_ORDER;
}
