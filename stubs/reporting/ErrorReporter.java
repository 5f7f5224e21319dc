package reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash reporter (Firebase Crashlytics), which cannot run here. It prints each
 * reported error and keeps it, so that a run shows what would have been sent.
 */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public final List<Throwable> reported = new ArrayList<>();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public void start() {
    }

    public void startSession() {
    }

    public synchronized void report(Throwable e) {
        e.printStackTrace();
        reported.add(e);
    }

    public void recordException(Throwable e) {
        report(e);
    }
}
