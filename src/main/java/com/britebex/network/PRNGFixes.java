/*
 * Installs, once per process and only on API levels 16 to 18, a SecureRandom provider at the top
 * priority so that new SecureRandom() and SHA1PRNG lookups draw their bytes from /dev/urandom;
 * apply then confirms that a default SecureRandom really comes from it. UrandomProvider maps the
 * SHA1PRNG service to UrandomSpi, whose instances all share one input stream and one output stream
 * that are opened on first use and guarded by a single lock.
 */
package com.britebex.network;

import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Android 4.1 to 4.3 seed SecureRandom poorly; there the default SecureRandom is replaced by one
 * that reads the kernel's /dev/urandom. Other versions are left alone.
 */
public final class PRNGFixes {

    private static final int JELLY_BEAN = 16;
    private static final int JELLY_BEAN_MR2 = 18;
    private static final File URANDOM = new File("/dev/urandom");

    private static boolean applied;

    private PRNGFixes() {}

    public static synchronized void apply() {
        // The flag is set before the version check, so later calls on any version return at once;
        // the method is synchronized so two threads cannot both insert the provider.
        if (applied) return;
        applied = true;
        if (Build.VERSION.SDK_INT < JELLY_BEAN || Build.VERSION.SDK_INT > JELLY_BEAN_MR2) return;

        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        // Position 1 puts the provider ahead of the platform's own; it is skipped when the top
        // SHA1PRNG provider is already a UrandomProvider, so it is never inserted twice.
        if (providers == null || providers.length == 0 || !(providers[0] instanceof UrandomProvider)) {
            Security.insertProviderAt(new UrandomProvider(), 1);
        }
        if (!(new SecureRandom().getProvider() instanceof UrandomProvider)) {
            throw new SecurityException("SecureRandom is not backed by " + URANDOM);
        }
    }

    private static class UrandomProvider extends Provider {
        UrandomProvider() {
            super("UrandomPRNG", 1.0, "SecureRandom reading " + URANDOM);
            // The Provider creates this class by reflection from its name, so UrandomSpi has to
            // stay public with a no-argument constructor.
            put("SecureRandom.SHA1PRNG", UrandomSpi.class.getName());
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }

    public static class UrandomSpi extends SecureRandomSpi {
        /**
         * Static, so every instance reads through one stream; the lock keeps two callers from
         * interleaving their reads.
         */
        private static final Object LOCK = new Object();
        private static DataInputStream in;
        private static OutputStream out;

        @Override
        protected void engineSetSeed(byte[] seed) {
            // Mixing the seed into the kernel pool is a bonus; a failure to write is no harm.
            try {
                synchronized (LOCK) {
                    if (out == null) out = new FileOutputStream(URANDOM);
                    out.write(seed);
                    out.flush();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            try {
                synchronized (LOCK) {
                    if (in == null) in = new DataInputStream(new FileInputStream(URANDOM));
                    // readFully blocks until the whole array is filled or throws, so a caller
                    // never gets a partly filled array.
                    in.readFully(bytes);
                }
            } catch (IOException e) {
                throw new SecurityException("Failed to read " + URANDOM, e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            byte[] seed = new byte[numBytes];
            engineNextBytes(seed);
            return seed;
        }
    }
}
