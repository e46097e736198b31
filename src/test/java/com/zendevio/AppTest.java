package com.zendevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendevio.dbhelpers.Repo;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.NewsStubServer;
import stubserver.Store;

/** Base of the app's tests: the stand-in server on this machine, waiting for the main looper, fresh singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static NewsStubServer server;

    /** The stand-in server on ports 80 and 443, where the hosts file sends the app's hosts; started once. */
    protected static synchronized Store server() {
        if (server == null) {
            server = NewsStubServer.start(80, 443, Paths.get("stubs/server/seed.txt"));
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server.store();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app keeps its database in a static singleton bound to the first Application; each test has a new one. */
    @After
    public void resetRepo() throws Exception {
        Field instance = Repo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
