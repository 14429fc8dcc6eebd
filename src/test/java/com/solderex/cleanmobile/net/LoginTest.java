package com.solderex.cleanmobile.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ServerTestBase;
import com.solderex.cleanmobile.models.Account;
import com.solderex.cleanmobile.services.RetrofitClient;

import org.junit.Test;

import java.util.List;
import java.util.Set;

import io.reactivex.schedulers.Schedulers;
import stubs.server.StubServer;

/** Logging in, the terms and the session rules the other calls rest on. */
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
    public void termsAcceptedOnceStopThe511() {
        assertEquals(511, login("new@acme.test", "new48"));
        CleanMobileApplication.userId = "48";

        assertEquals("Ok", call(CleanMobileLoader.getInstance()::doAcceptTerms));
        assertEquals("01.04.03", StubServer.data().users.get(6).agreement.get("lastTermsVersion"));
        assertEquals(200, login("new@acme.test", "new48"));
    }

    @Test
    public void cookiesOfEveryResponseAreKept() {
        login("new@acme.test", "new48");
        CleanMobileApplication.userId = "48";
        call(CleanMobileLoader.getInstance()::doAcceptTerms);

        Set<String> kept = app().getSharedPreferences("cleanmobile", Context.MODE_PRIVATE).getStringSet("PREF_COOKIES", null);
        assertEquals(2, kept.size());
        assertTrue(kept.contains("termsVersion=01.04.03; Path=/"));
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
