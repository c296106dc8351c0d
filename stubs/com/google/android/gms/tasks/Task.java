// Stand-in for Google Play services' com.google.android.gms.tasks.Task: only the result getter
// that is called. The sign-in stand-in hands back tasks that are already complete.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /**
     * Returns the result, or throws the failure when it is of exceptionType.
     */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
