// Stand-in for Google Play services' Task (com.google.android.gms.tasks): the result of an
// operation. The sign-in stand-in only hands out tasks that are already complete.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /**
     * The result; throws the failure itself when it is an exceptionType, otherwise wraps it in an
     * IllegalStateException.
     */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
