/*
 * Stand-in for androidx.work.ListenableWorker (WorkManager is not served here): the work's result.
 */
package androidx.work;

public abstract class ListenableWorker {
    public abstract static class Result {
        private static final Result SUCCESS = new Result() {
            @Override
            public String toString() {
                return "Success";
            }
        };

        /**
         * This always returns the same instance, while the library builds a new Success on each
         * call.
         */
        public static Result success() {
            return SUCCESS;
        }
    }
}
