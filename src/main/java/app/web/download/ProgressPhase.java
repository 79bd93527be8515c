/*
 * Phases of progress: Resolve while the source opens, Fetch while bytes arrive.
 */
package app.web.download;

public enum ProgressPhase {
    Resolve,
    Fetch
}
