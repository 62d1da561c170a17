// Stand-in for Microsoft ADAL (com.microsoft.aad.adal): receives the outcome of a token request.
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {

    void onSuccess(T result);

    void onError(Exception exc);
}
