/*
 * Declares one constant, the package's C2D_MESSAGE permission name string.
 */
package ivanov.alex.weatherirk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.weatherirk.permission.C2D_MESSAGE";
    }
}
