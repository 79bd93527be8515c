/*
 * Lifecycle of a DownloadTask: Wait before start, Running while it works, then Cancelled,
 * Completed or Failed, which isTerminal reports as final.
 */
package app.web.download;

public enum DownloadState {
    Wait,
    Running,
    Cancelled,
    Completed,
    Failed;

    boolean isTerminal() {
        boolean result;
        switch (this) {
            case Cancelled:
            case Completed:
            case Failed:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
