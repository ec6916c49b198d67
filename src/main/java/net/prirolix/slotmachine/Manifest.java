/*
 * Holds the permission name string the app uses for cloud-to-device messages.
 */
package net.prirolix.slotmachine;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.prirolix.slotmachine.rihanna.permission.C2D_MESSAGE";
    }
}
