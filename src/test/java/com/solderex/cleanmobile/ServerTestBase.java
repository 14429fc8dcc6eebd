package com.solderex.cleanmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.solderex.cleanmobile.models.Account;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.solderex.cleanmobile.services.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import stubs.s3.S3Stub;
import stubs.server.StubServer;

/**
 * Base of every test: starts the server and S3 stand-ins (once per JVM, on the ports of R.string.server_url and
 * R.string.s3_url), reloads their data before each test and puts the app's static state back after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final long TIMEOUT_MS = 20000;

    @Before
    public void startStandIns() throws Exception {
        StubServer.start(URI.create(app().getString(R.string.server_url)).getPort());
        S3Stub.start(URI.create(app().getString(R.string.s3_url)).getPort());
        StubServer.reset();
        S3Stub.reset();
        // FileProvider keeps each authority's folders in a static cache, which outlives a test; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The app keeps its state in statics, which outlive a test: back to their first values. */
    @After
    public void resetAppState() throws Exception {
        // Answers to requests that the test left running land now, before the state they touch is reset
        long settled = System.currentTimeMillis() + 200;
        while (System.currentTimeMillis() < settled) {
            idle();
            Thread.sleep(5);
        }
        Field loader = CleanMobileLoader.class.getDeclaredField("instance");
        loader.setAccessible(true);
        loader.set(null, null);
        CleanMobileApplication.offline = false;
        CleanMobileApplication.accountList = new ArrayList<>();
        CleanMobileApplication.selectedAccountIndex = -1;
        CleanMobileApplication.isUsingIntegerRoles = false;
        CleanMobileApplication.doAutoZoom = true;
        CleanMobileApplication.accounts = null;
        CleanMobileApplication.collectionPointList = new ArrayList<>();
        CleanMobileApplication.alertList = new ArrayList<>();
        CleanMobileApplication.filteredGroups = new ArrayList<>();
        CleanMobileApplication.showAllGroups = false;
        CleanMobileApplication.accountStreamTypes = new ArrayList<>();
        CleanMobileApplication.filteredStreamTypes = new ArrayList<>();
        CleanMobileApplication.showAllStreams = false;
        CleanMobileApplication.allGroups = new ArrayList<>();
        CleanMobileApplication.orderedRoutes = new ArrayList<>();
        CleanMobileApplication.sortedGroupList = new ArrayList<>();
        CleanMobileApplication.sortedOrderedRouteList = new ArrayList<>();
        CleanMobileApplication.componentTypes = new ArrayList<>();
        CleanMobileApplication.selectedComponentTypes = new ArrayList<>();
        CleanMobileApplication.alertTypes = new ArrayList<>();
        CleanMobileApplication.selectedAlertTypes = new ArrayList<>();
        CleanMobileApplication.showFullness = true;
        CleanMobileApplication.compactorDataLoaded = false;
        CleanMobileApplication.alertDataLoaded = false;
        CleanMobileApplication.needToLoginAgain = false;
        CleanMobileApplication.predictiveDays = 0;
        CleanMobileApplication.fullnessBadge = 0;
        CleanMobileApplication.alertsBadge = 0;
        CleanMobileApplication.AWS_Cred_1 = "";
        CleanMobileApplication.AWS_Cred_2 = "";
        CleanMobileApplication.userId = "";
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails naming what it waited for after TIMEOUT_MS. */
    protected static void idleUntil(BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs a CleanMobileLoader job with the application context and waits for its callback: the result, or
     * "error:" + the error.
     */
    protected static String call(BiConsumer<Context, NetCallback<String>> job) {
        String[] out = new String[1];
        job.accept(app(), new NetCallback<String>() {
            @Override
            public void returnResult(String result) {
                out[0] = String.valueOf(result);
            }

            @Override
            public void returnError(String error) {
                out[0] = "error:" + error;
            }

            @Override
            public void returnDisposable(Disposable disposable) {
            }
        });
        idleUntil(() -> out[0] != null, "the callback");
        return out[0];
    }

    /** Logs in through RetrofitClient, which stores the session cookie; returns the HTTP status. */
    protected static int login(String email, String password) {
        return RetrofitClient.getInstance(app()).getMyApi().loginUser(email, password)
                .subscribeOn(Schedulers.io()).blockingFirst().code();
    }

    /** Logs in, loads the session's accounts into CleanMobileApplication.accountList and selects accountId. */
    protected static void loginTo(String email, String password, String accountId) {
        login(email, password);
        CleanMobileApplication.accountList = new ArrayList<Account>(RetrofitClient.getInstance(app()).getMyApi()
                .getAccounts(null).subscribeOn(Schedulers.io()).blockingFirst());
        CleanMobileApplication.selectedAccountIndex = CleanMobileLoader.getInstance().getAccountIndexForAccountId(accountId);
    }
}
