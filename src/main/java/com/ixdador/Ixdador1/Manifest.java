/*
 * Holds the custom permission names the app declares, each prefixed with its own package name, as
 * compile-time constants.
 */
package com.ixdador.Ixdador1;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ixdador.Ixdador1.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE="com.ixdador.Ixdador1.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA="com.ixdador.Ixdador1.permission.UA_DATA";
  }
}
