/*
 * Supplies a connection's certificate trust store and validation switches, records unconfirmed
 * host certificates, and provides an id.
 */
package com.solroren.swe.swegamification.gametransportmodule.security;

import java.security.KeyStore;
import java.security.cert.Certificate;

public interface ISecurityProvider {
    KeyStore getTrustedCertificates();

    boolean skipCertificateValidation();

    boolean allowSelfSignetCertificates();

    void addUnconfirmedCertificate(String host, Certificate certificate);

    String getId();
}
