/*
 * Holds one cached thread pool for the whole app, creating threads on demand and reusing idle
 * ones.
 */
package app.tracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors {

    public static final ExecutorService SHARED = Executors.newCachedThreadPool();

    private AppExecutors() {}
}
