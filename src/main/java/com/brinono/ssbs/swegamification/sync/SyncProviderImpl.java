/*
 * Supplies a fixed security policy under the given id: certificate validation is not skipped,
 * self-signed certificates are not allowed, no trusted key store is returned, and unconfirmed
 * certificates are ignored.
 */
package com.brinono.ssbs.swegamification.sync;

import com.solroren.swe.swegamification.gametransportmodule.security.ISecurityProvider;

import java.security.KeyStore;
import java.security.cert.Certificate;

public class SyncProviderImpl implements ISecurityProvider {

  private String id;
  public SyncProviderImpl(String id)
  {
    this.id = id;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public boolean skipCertificateValidation() {
    return false;
  }

  @Override
  public boolean allowSelfSignetCertificates() {
    return false;
  }

  @Override
  public KeyStore getTrustedCertificates() {
    return null;
  }

  @Override
  public void addUnconfirmedCertificate(String domain, Certificate cert)
  {

  }
}
