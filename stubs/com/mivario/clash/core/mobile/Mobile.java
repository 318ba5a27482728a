/*
 * Stand-in for the native proxy core, which is not part of these sources: it keeps whether the
 * core runs and on which directory, refusing a second start or stop; forceGC asks the JVM to collect.
 */
package com.mivario.clash.core.mobile;

public final class Mobile {
    private static String homeDir;

    public static synchronized void start(String homeDir) {
        if (Mobile.homeDir != null) throw new IllegalStateException("Core already runs on " + Mobile.homeDir);
        Mobile.homeDir = homeDir;
    }

    public static synchronized void stop() {
        if (homeDir == null) throw new IllegalStateException("Core is not running");
        homeDir = null;
    }

    public static void forceGC() {
        System.gc();
    }
}
