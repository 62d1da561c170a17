// Stand-in for Microsoft ADAL (com.microsoft.aad.adal): a failed token request. The stand-in makes
// no HTTP call, so there is no service status (0) and no response headers (null).
package com.microsoft.aad.adal;

import java.util.HashMap;
import java.util.List;

public class AuthenticationException extends Exception {

    private final ADALError mCode;

    AuthenticationException(ADALError code, String message) {
        super(message);
        mCode = code;
    }

    public ADALError getCode() {
        return mCode;
    }

    public int getServiceStatusCode() {
        return 0;
    }

    public HashMap<String, List<String>> getHttpResponseHeaders() {
        return null;
    }
}
