/*
 * Holds one string constant naming the app's C2D_MESSAGE permission.
 */
package jp.co.melsalor.salonapps;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE="jp.co.melsalor.EN0000115.permission.C2D_MESSAGE";
    }
}
