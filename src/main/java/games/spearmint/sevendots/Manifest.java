/*
 * Holds the string name of the app's C2D_MESSAGE permission.
 */
package games.spearmint.sevendots;

public final class Manifest {
    
    public static final class permission {
        
        public static final String C2D_MESSAGE = "games.spearmint.sevendots.permission.C2D_MESSAGE";
    }
}
