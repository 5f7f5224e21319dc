/*
 * UI-thread step posted by FetchTimerTask. Code 0 calls back into the owner's runAction, and every
 * other code calls refreshList(false, false) on the fragment.
 */
package earthquake.ui;

public final class TimerActionRunnable implements Runnable
{
    public final int action;
    public final FetchTimerTask owner;

    public TimerActionRunnable(FetchTimerTask owner, int action)
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        switch (this.action)
        {
            case 0:
                owner.runAction();
                break;

            case 1:
                // Both branches make the same call, so code 1 and the default behave alike.
                if (owner.action == 1)
                {
                    owner.fragment.refreshList(false, false);
                } else
                {
                    owner.fragment.refreshList(false, false);
                }
                break;

            default:
                owner.fragment.refreshList(false, false);
                break;
        }
    }
}
