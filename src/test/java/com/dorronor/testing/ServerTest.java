package com.dorronor.testing;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.dorronor.common.utils.Api;
import com.lzy.okgo.OkGo;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.StubServer;

/** Base of the tests: the stand-in server on a loopback port, and the app's settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final StubServer SERVER = StubServer.start(0);
    /** The app's Rx work (io, newThread and timers) of the running test, on threads the test can wait for and stop. */
    private static volatile RxThreads rx = new RxThreads();

    static {
        System.setProperty("api.base", SERVER.url());
        System.setProperty("api.route", SERVER.url());
        System.setProperty("chat.socket", SERVER.wsUrl());
        RxJavaPlugins.setIoSchedulerHandler(s -> rx.scheduler);
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> rx.scheduler);
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx.scheduler);
    }

    /** Each test class starts from the server's data file. */
    @BeforeClass
    public static void freshServer() {
        SERVER.reset();
    }

    /**
     * A test ends only once what it asked the server for has come back and been handled on the main looper; then
     * its Rx timers and Glide's image loads are stopped, so that nothing of it reaches the next test's main looper.
     */
    @After
    public void settle() throws InterruptedException {
        waitFor(() -> {
            if (busy()) return false;
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return !busy() && Shadows.shadowOf(Looper.getMainLooper()).isIdle();
        });
        RxThreads done = rx;
        rx = new RxThreads();
        done.shutdownNow();
        done.awaitTermination(10, TimeUnit.SECONDS);
        Glide.tearDown();
    }

    /** An OkGo call or a piece of Rx work is still on its way. */
    private static boolean busy() {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        return d.runningCallsCount() + d.queuedCallsCount() > 0 || rx.busy();
    }

    /** An answer without data, as the server gives with an error. */
    protected static final String NO_DATA = "{\"error\":\"201\",\"message\":\"系统繁忙\"}";

    /** Runs the block with the server out of reach: its answer. */
    protected static <T> T offline(Supplier<T> block) {
        Api.BASE_URL = "http://127.0.0.1:1/";
        try {
            return block.get();
        } finally {
            Api.BASE_URL = SERVER.url();
        }
    }

    /**
     * Runs the block against a server that answers each request with {@code answer}, or as the stand-in server does
     * where that is null; the forms sent, decoded.
     */
    protected static List<String> sentWhile(String answer, Runnable block) throws IOException {
        List<String> sent = new CopyOnWriteArrayList<>();
        MockWebServer web = new MockWebServer();
        web.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                sent.add(URLDecoder.decode(r.getBody().clone().readUtf8(), StandardCharsets.UTF_8));
                return answer == null ? SERVER.dispatch(r) : new MockResponse().setBody(answer);
            }
        });
        Api.BASE_URL = web.url("/").toString();
        try {
            block.run();
        } finally {
            Api.BASE_URL = SERVER.url();
            web.shutdown();
        }
        return sent;
    }

    /** Runs the main looper until the condition holds (answers come from the server's thread). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Threads whose work that is due now is tracked until done; delayed and periodic work is not waited for. */
    private static final class RxThreads extends ScheduledThreadPoolExecutor {
        final Scheduler scheduler = Schedulers.from(this);
        private final Set<Future<?>> due = ConcurrentHashMap.newKeySet();

        RxThreads() {
            super(8);
        }

        @Override
        public void execute(Runnable command) {
            submit(command);
        }

        @Override
        public Future<?> submit(Runnable task) {
            Future<?> f = schedule(task, 0, TimeUnit.NANOSECONDS);
            due.add(f);
            return f;
        }

        boolean busy() {
            due.removeIf(Future::isDone);
            return !due.isEmpty();
        }
    }
}
