package com.solderex.cleanmobile.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ServerTestBase;
import com.solderex.cleanmobile.models.Account;
import com.solderex.cleanmobile.services.RetrofitClient;

import org.junit.Test;

import java.util.List;

import io.reactivex.schedulers.Schedulers;
import stubs.server.StubServer;

/** Logging in and the session rules the other calls rest on. */
public class LoginTest extends ServerTestBase {

    @Test
    public void loginStoresTheSessionCookieAndSendsItOnTheNextCall() {
        assertEquals(200, login("admin@acme.test", "admin42"));
        assertTrue(CleanMobileApplication.getAuthCookie(app()).startsWith("ROOT-auth=v=1&id=42&roles=[7,ACCOUNT_ADMIN]:[9,SERVICE]&"));

        List<Account> accounts = RetrofitClient.getInstance(app()).getMyApi().getAccounts("9")
                .subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals("Beta Town", accounts.get(0).getName());
    }

    @Test
    public void aWrongPasswordGivesNoSession() {
        assertEquals(401, login("admin@acme.test", "admin43"));
        assertEquals(null, CleanMobileApplication.getAuthCookie(app()));
    }

    @Test
    public void anExpiredSessionAsksToLogInAgain() throws Exception {
        loginTo("tech@acme.test", "tech43", "7");
        StubServer.reset();

        assertEquals("error:failed", call(CleanMobileLoader.getInstance()::loadCollectionPoints));
        assertTrue(CleanMobileApplication.needToLoginAgain);
        assertTrue(CleanMobileApplication.compactorDataLoaded);
    }
}
