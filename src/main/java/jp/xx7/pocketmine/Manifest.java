/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.xx7.pocketmine;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="jp.xx7.pocketmine.permission.C2D_MESSAGE";
  }
}
