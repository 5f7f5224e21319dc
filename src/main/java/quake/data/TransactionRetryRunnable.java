/*
 * Runs one attempt of a request for owner. It first hands a cleanup object built from the store to
 * the guard's i. Without an active, connected network, it skips the request and, inside a database
 * transaction, gives the retry policy the request with attempt + 1. With a connection, it calls
 * owner.a(request, attempt). A G1.a_2 thrown along the way also reschedules with attempt + 1.
 * onFinished runs from the finally block on every path.
 */
package quake.data;

import E1.d_2;
import E1.j_2;
import E1.m_2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

public final class TransactionRetryRunnable implements Runnable
{
    public final z1.i_2 request;
    public final int attempt;
    public final Runnable onFinished;
    public final j_2 owner;
    
    public TransactionRetryRunnable(final j_2 owner, final z1.i_2 request, final int attempt, final Runnable onFinished) {
        this.owner = owner;
        this.request = request;
        this.attempt = attempt;
        this.onFinished = onFinished;
    }
    
    @Override
    public final void run() {
        final z1.i_2 request = this.request;
        final int attempt = this.attempt;
        final Runnable run = this.onFinished;
        final j_2 owner = this.owner;
        final m_2 retryPolicy = owner.d;
        final G1.c_2 guard = owner.f;
        try {
            final F1.d_2 store = owner.c;
            final R.d_2 cleanUp = new R.d_2(2, store);
            ((F1.l_2)guard).i(cleanUp);
            // getActiveNetworkInfo returns null when no network is active, so null and
            // disconnected are treated alike.
            final NetworkInfo activeNetworkInfo = ((ConnectivityManager)owner.a.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                // No connection: reschedule with the next attempt number inside a transaction
                final F1.l_2 eventStore = (F1.l_2)guard;
                final SQLiteDatabase database = eventStore.a();
                final L.a_2 onLocked = new L.a_2(4);
                final H1.c_2 clock = (H1.c_2)eventStore.u;
                final long start = clock.a();
                // While the database is locked, beginTransaction is retried every 50 ms until the
                // clock passes start plus eventStore.v.c. After that, the exception goes to
                // onLocked.apply, and the body below still runs.
                while (true) {
                    try {
                        database.beginTransaction();
                    }
                    catch (SQLiteDatabaseLockedException ex) {
                        if (clock.a() < eventStore.v.c + start) {
                            SystemClock.sleep(50L);
                            continue;
                        }
                        onLocked.apply(ex);
                    }
                    try {
                        ((d_2)retryPolicy).a(request, attempt + 1, false);
                        database.setTransactionSuccessful();
                    }
                    finally {
                        // endTransaction commits only if setTransactionSuccessful was reached; if
                        // the policy call throws, the transaction is rolled back.
                        database.endTransaction();
                    }
                    return;
                }
            }
            owner.a(request, attempt);
        }
        catch (G1.a_2 ex) {
            ((d_2)retryPolicy).a(request, attempt + 1, false);
        }
        finally {
            // Sits in finally, so the caller is told the attempt ended whether it ran, was
            // rescheduled or threw.
            run.run();
        }
    }
}
