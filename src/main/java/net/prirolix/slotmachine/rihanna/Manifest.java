/*
 * Exposes one custom permission name as a compile-time string constant, nested under the
 * permission class.
 */
package net.prirolix.slotmachine.rihanna;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.prirolix.slotmachine.rihanna.permission.C2D_MESSAGE";
    }
}
