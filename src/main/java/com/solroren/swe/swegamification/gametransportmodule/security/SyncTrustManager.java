package com.solroren.swe.swegamification.gametransportmodule.security;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SyncTrustManager implements X509TrustManager {
    private final X509TrustManager mDefaultTrustManager;
    private final X509TrustManager mSelfSignedTrustManager;
    private final String mHost;
    private final ISecurityProvider mSecurityProvider;

    public SyncTrustManager(String host, ISecurityProvider securityProvider) throws NoSuchAlgorithmException, KeyStoreException {
        mHost = host;
        mSecurityProvider = securityProvider;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        mDefaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        factory.init(mSecurityProvider.getTrustedCertificates());
        mSelfSignedTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    private CertificateException mError;

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!mSecurityProvider.skipCertificateValidation()) {
            mError = checkCA(mDefaultTrustManager, chain, authType);
            if (mError != null && mSecurityProvider.allowSelfSignetCertificates()) {
                mError = checkCA(mSelfSignedTrustManager, chain, authType);
                if (mError != null) {
                    try {

                        mSecurityProvider.addUnconfirmedCertificate(mHost, chain[0]);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        if (mError != null)
            throw mError;
    }

    private CertificateException checkCA(X509TrustManager x509tm, X509Certificate[] chain, String authType) {
        CertificateException error = null;
        try {
            x509tm.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            error = e;
        }
        return error;
    }

    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> acceptedCerts = new ArrayList<>();
        acceptedCerts.addAll(Arrays.asList(mDefaultTrustManager.getAcceptedIssuers()));
        acceptedCerts.addAll(Arrays.asList(mSelfSignedTrustManager.getAcceptedIssuers()));
        return acceptedCerts.toArray(new X509Certificate[0]);
    }
}
