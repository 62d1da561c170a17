// Stand-in for Microsoft ADAL (com.microsoft.aad.adal): when the sign-in may prompt the user.
package com.microsoft.aad.adal;

public enum PromptBehavior {
    Auto,
    Always
}
