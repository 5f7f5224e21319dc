/*
 * Runs one database read through the store in owner.c, choosing by kind. Kind 0 passes the request
 * in an F1.g_2 built with selector 1 and returns the result as a Boolean. Every other kind uses
 * selector 0 and returns the result as an Iterable.
 */
package quake.data;

import E1.j_2;
import G1.b_2;

public final class DatabaseQueryTask implements b_2
{
    public final int kind;
    public final z1.i_2 request;
    public final j_2 owner;
    
    public DatabaseQueryTask(final j_2 owner, final z1.i_2 request, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.request = request;
    }
    
    @Override
    public final Object c() {
        final int kind = this.kind;
        final z1.i_2 request = this.request;
        final j_2 owner = this.owner;
        switch (kind) {
            default: {
                final F1.l_2 databaseTransactionRunner = (F1.l_2)owner.c;
                return (Iterable)databaseTransactionRunner.d(new F1.g_2(databaseTransactionRunner, request, 0));
            }
            case 0: {
                final F1.l_2 databaseTransactionRunner2 = (F1.l_2)owner.c;
                final Boolean b = (Boolean)databaseTransactionRunner2.d(new F1.g_2(databaseTransactionRunner2, request, 1));
                return b;
            }
        }
    }
}
