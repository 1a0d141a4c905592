/*
 * Lists the three menu kinds a FabMenuEvent can carry.
 */
package com.ixdador.android.fragments.fab;

public enum FabMenuType {
    GROUP, COMMUNITY, OTHER
}
