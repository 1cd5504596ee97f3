/*
 * A generic one-method callback that takes a parameter of type F, returns V and may throw any
 * exception.
 */
package com.reactlibrary.fingerprint;

public interface CPCallable<V, F> {
    V call(F callParameters) throws Exception;
}
