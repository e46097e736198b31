package com.zendevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendevio.dbhelpers.Repo;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.RetrofitAPIClient;
import com.zendevio.util.network.VolleyRequester;
import com.zendevio.util.ui.ServiceGenerator;

import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.NewsStubServer;
import stubserver.Store;

/** Base of the app's tests: the stand-in server on this machine, waiting for the main looper, fresh singletons. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /** Loads the stand-in server's classes outside the sandboxes, so that all test classes share one server. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            try { // the server's TLS key, made before anything in this JVM reads the trust store that holds it
                NewsStubServer.ensureKeystore();
            } catch (java.io.IOException e) {
                throw new InitializationError(e);
            }
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubserver").build();
        }
    }

    /** The stand-in server on ports 80 and 443, where the hosts file sends the app's hosts; started once per JVM. */
    protected static Store server() {
        synchronized (System.class) {
            NewsStubServer server = (NewsStubServer) System.getProperties().get("stub.server");
            if (server == null) {
                server = NewsStubServer.start(80, 443, Paths.get("stubs/server/seed.txt"));
                System.getProperties().put("stub.server", server);
                System.getProperties().put("stub.seed", server.store().articles().size());
                System.getProperties().put("stub.settings", server.store().settings());
                Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
            }
            return server.store();
        }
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

    /** Each test starts from the seed: articles that a test added go, the server's settings come back. */
    @After
    @SuppressWarnings("unchecked")
    public void resetServer() {
        NewsStubServer server = (NewsStubServer) System.getProperties().get("stub.server");
        if (server == null) return;
        List<Map<String, String>> articles = server.store().articles();
        int seed = (Integer) System.getProperties().get("stub.seed");
        articles.sort(Comparator.comparingInt(a -> Integer.parseInt(a.get("article_id"))));
        for (Map<String, String> added : articles.subList(Math.min(seed, articles.size()), articles.size())) {
            server.store().deleteArticle(Integer.parseInt(added.get("article_id")));
        }
        ((Map<String, String>) System.getProperties().get("stub.settings")).forEach(server.store()::setSetting);
    }

    /** The app keeps its database, helpers and request queue in static singletons bound to the first Application; each test has new ones. */
    @After
    public void resetSingletons() throws Exception {
        Field instance = Repo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        instance = NewsAppUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        instance = VolleyRequester.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        VolleyRequester volley = (VolleyRequester) instance.get(null);
        if (volley != null) volley.getRequestQueue().stop();
        instance.set(null, null);
        for (Field client : new Field[]{RetrofitAPIClient.class.getDeclaredField("retrofit"),
                RetrofitAPIClient.class.getDeclaredField("elasticRetrofit"), ServiceGenerator.class.getDeclaredField("retrofit")}) {
            client.setAccessible(true);
            client.set(null, null);
        }
    }
}
