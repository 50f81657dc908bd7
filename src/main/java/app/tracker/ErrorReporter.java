package app.tracker;

/** Reports unexpected exceptions (to the application log). */
public class ErrorReporter {

    public static void report(Throwable e) {
        AppLog.error("Unexpected error", e);
    }
}
