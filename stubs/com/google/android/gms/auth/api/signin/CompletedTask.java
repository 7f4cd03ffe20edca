// Stand-in helper for Google Sign-In (com.google.android.gms.auth.api.signin): a Task that is
// already finished, with a result or a failure.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

final class CompletedTask<T> extends Task<T> {

    private final T result;
    private final Exception failure;

    private CompletedTask(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    static <T> CompletedTask<T> success(T result) {
        return new CompletedTask<>(result, null);
    }

    static <T> CompletedTask<T> failure(Exception failure) {
        return new CompletedTask<>(null, failure);
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (failure == null) {
            return result;
        }
        if (exceptionType.isInstance(failure)) {
            throw exceptionType.cast(failure);
        }
        // Failures of any other type become an IllegalStateException here, whereas Play services
        // throws a RuntimeExecutionException.
        throw new IllegalStateException(failure);
    }
}
