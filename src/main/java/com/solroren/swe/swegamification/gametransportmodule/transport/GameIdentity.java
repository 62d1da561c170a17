/*
 * Resolves a user id from a login and password or from an email, and fetches the SSO address.
 */
package com.solroren.swe.swegamification.gametransportmodule.transport;

public interface GameIdentity {
    String getIdentity(String userLogin, String userPassword) throws Exception;

    String getIdentity(String email) throws Exception;

    String getSsoAddress() throws Exception;
}
