/*
 * Runs an action under a temporary SecurityManager that turns System.exit into a
 * SecurityException, records whether an exit was tried, and restores the previous manager in every
 * case.
 */
package cn.zendetia.artosynuvctest3;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs an action with System.exit refused (the app ends its process in places) and tells whether it tried. */
public final class ExitTrap {
    private ExitTrap() {
    }

    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        AtomicBoolean exited = new AtomicBoolean();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // The flag is set before throwing, so the result is true even if the action
                // catches the exception itself.
                exited.set(true);
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
            // System.exit was called
        } finally {
            System.setSecurityManager(before);
        }
        return exited.get();
    }
}
