// Stand-in for Microsoft ADAL (com.microsoft.aad.adal): the error codes the app tells apart.
package com.microsoft.aad.adal;

public enum ADALError {
    AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED,
    NO_NETWORK_CONNECTION_POWER_OPTIMIZATION,
    AUTH_FAILED_CANCELLED,
    AUTH_FAILED_NO_TOKEN
}
