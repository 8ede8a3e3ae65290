/*
 * Stand-in for androidx.work.WorkerParameters (WorkManager is not served here): it carries nothing.
 */
package androidx.work;

public final class WorkerParameters {
}
