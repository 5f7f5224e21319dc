/*
 * UI-thread action that PollTask posts: kind 0 calls the task's resetViews(), and every other kind
 * refreshes the fragment's list with refreshList(false, false).
 */
package earthquake.ui;

public final class PollAction implements Runnable {

    public final PollTask task;
    public final int kind;

    public PollAction(PollTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                task.resetViews();
                break;
            case 1:
                // All three branches on task.kind make the same call, so the task's kind does not
                // change what happens.
                if (task.kind == PollTask.KIND_DEFAULT) {
                    task.fragment.refreshList(false, false);
                } else if (task.kind == 1) {
                    task.fragment.refreshList(false, false);
                } else {
                    task.fragment.refreshList(false, false);
                }
                break;
            default:
                task.fragment.refreshList(false, false);
                break;
        }
    }
}
