package earthquake.ui;

/**
 * Posted by PollTask onto the UI thread. Kind 0 resets the views; any other kind refreshes the
 * list, and all three branches of kind 1 make the same call.
 */
public final class PollAction implements Runnable {

    public final PollTask target;
    public final int kind;

    public PollAction(PollTask target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                target.resetViews();
                break;
            case 1:
                if (target.kind == PollTask.KIND_DEFAULT) {
                    target.target.refreshList(false, false);
                } else if (target.kind == 1) {
                    target.target.refreshList(false, false);
                } else {
                    target.target.refreshList(false, false);
                }
                break;
            default:
                target.target.refreshList(false, false);
                break;
        }
    }
}
