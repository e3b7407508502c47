package com.callalin.npaccount.unityres;

public final class Manifest {
  public static final class permission {
    /**
     * Holds the com.callalin.axe permission name, matching the other Manifest classes.
     */
    public static final String C2D_MESSAGE="com.callalin.axe.permission.C2D_MESSAGE";
  }
}
