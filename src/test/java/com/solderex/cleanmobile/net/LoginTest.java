/*
 * Logs in, resets the stub server, then loads collection points. The call fails, and the app is
 * left flagged to ask for a new login, with compactorDataLoaded set despite the failure.
 */
package com.solderex.cleanmobile.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ServerTestBase;

import org.junit.Test;

import stubs.server.StubServer;

/** The session rule the other calls rest on. */
public class LoginTest extends ServerTestBase {

    @Test
    public void anExpiredSessionAsksToLogInAgain() throws Exception {
        loginTo("tech@acme.test", "tech43", "7");
        // After this reset, calls made under the earlier login fail.
        StubServer.reset();

        assertEquals("error:failed", call(CleanMobileLoader.getInstance()::loadCollectionPoints));
        assertTrue(CleanMobileApplication.needToLoginAgain);
        assertTrue(CleanMobileApplication.compactorDataLoaded);
    }
}
