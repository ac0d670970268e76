/*
 * Tests the watch-to-phone link under Robolectric: the phone side registers loaders (PhoneData)
 * and executors (PhoneActions), and the watch side queries data, runs actions and reads the
 * licence state. Answers come back asynchronously, so waitFor polls while it drains the main
 * looper, and each test waits only for the answers it expects. The offset field is shared with the
 * registered loader and read at load time, which lets a test tell a reload from the first load.
 * Owned billing products are cleared after each test so one test's purchase cannot leak into
 * another.
 */
package com.jalnetra.wearlibrary.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.TestBillingStore;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.features.LicenseState;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.features.PhoneData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    /**
     * Selector for the Square loader, which returns n squared plus offset.
     */
    public static class Square implements Serializable {
        int n;

        Square(int n) {
            this.n = n;
        }
    }

    /**
     * Action payload for the Save executor: non-empty text is recorded, and empty text makes the
     * executor throw.
     */
    public static class Save implements Serializable {
        String text;

        Save(String text) {
            this.text = text;
        }
    }

    /**
     * A payload type with no executor registered, so its action gets no answer and can only end by
     * timing out.
     */
    public static class Unhandled implements Serializable {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private int offset;

    @After
    public void clearStore() {
        TestBillingStore.clear();
    }

    /**
     * Polls for up to 5 seconds of wall-clock time, draining the main looper and sleeping 5 ms
     * each round. It returns silently when time runs out and leaves the failure to the assertion
     * that follows.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /**
     * Watch-side callback that keeps every value delivered to it, in order. Its context is what
     * reloadReachesLiveCallbacksOnly varies between a live and a finished activity.
     */
    private static class Recorder implements PhoneData.PhoneDataCallback<Integer> {
        final Context context;
        final List<Integer> received = new ArrayList<>();

        Recorder(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void onDataReceived(Integer data) {
            received.add(data);
        }
    }

    /**
     * Registers the phone-side loader for Square with its own ExecutionQueue; Square(7) yields 49
     * while offset is 0, and Square(2) yields 104 once offset is 100.
     */
    private void registerSquare() {
        com.jalnetra.wearlibrary.phone.features.PhoneData.register(app, Square.class, 0, 0, new ExecutionQueue(),
                new com.jalnetra.wearlibrary.phone.features.PhoneData.PhoneDataLoader<Square, Integer>() {
                    @Override
                    public Integer loadData(Square selector, boolean isNewInstance) {
                        return selector.n * selector.n + offset;
                    }
                });
    }

    @Test
    public void queryIsAnsweredByThePhonesLoader() throws Exception {
        registerSquare();
        final Recorder recorder = new Recorder(app);
        PhoneData.query(app, new Square(7), recorder);
        // A second query with a different selector, whose answer of 9 must not reach the first
        // recorder.
        PhoneData.query(app, new Square(3), new Recorder(app));
        waitFor(() -> !recorder.received.isEmpty());
        // One more drain after the first answer, so a stray second delivery would still show up in
        // the single-element check.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(49), recorder.received);
    }

    @Test
    public void reloadReachesLiveCallbacksOnly() throws Exception {
        registerSquare();
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        Activity finished = Robolectric.buildActivity(Activity.class).setup().get();
        final Recorder liveRecorder = new Recorder(live);
        final Recorder finishedRecorder = new Recorder(finished);
        PhoneData.query(live, new Square(2), liveRecorder);
        PhoneData.query(finished, new Square(2), finishedRecorder);
        // Both queries use the same selector, and the test expects each recorder to hold two
        // answers of 4 before the reload.
        waitFor(() -> liveRecorder.received.size() == 2 && finishedRecorder.received.size() == 2);
        assertEquals(List.of(4, 4), finishedRecorder.received);

        finished.finish();
        offset = 100;
        // After the first activity finishes, a phone-side reload of Square(2) computes 4 + 100 =
        // 104; only the recorder whose activity is still live may receive it.
        com.jalnetra.wearlibrary.phone.features.PhoneData.reload(app, new Square(2));
        waitFor(() -> liveRecorder.received.size() == 3);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(4, 4, 104), liveRecorder.received);
        assertEquals(List.of(4, 4), finishedRecorder.received);
    }

    /** Records how a watch action ended. */
    public static class Outcome implements PhoneActions.PhoneActionCallback {
        public String result;

        @Override
        public void onSuccess() {
            result = "success";
        }

        @Override
        public void onFail(String message) {
            result = "fail: " + message;
        }

        @Override
        public void onTimeout() {
            result = "timeout";
        }
    }

    @Test
    public void actionsSucceedFailOrTimeOut() throws Exception {
        final List<String> saved = new ArrayList<>();
        com.jalnetra.wearlibrary.phone.features.PhoneActions.register(app, new ExecutionQueue(), Save.class,
                new com.jalnetra.wearlibrary.phone.features.PhoneActions.PhoneActionExecutor<Save>() {
                    @Override
                    public void execute(String sourceNodeId, Save action) throws Exception {
                        // The exception's message becomes the watch's failure text, so Save("")
                        // ends as "fail: nothing to save".
                        if (action.text.isEmpty()) {
                            throw new Exception("nothing to save");
                        }
                        saved.add(action.text);
                    }
                });
        final Outcome success = new Outcome();
        final Outcome failure = new Outcome();
        final Outcome timeout = new Outcome();
        PhoneActions.execute(app, new Save("lunch"), success);
        PhoneActions.execute(app, new Save(""), failure);
        PhoneActions.execute(app, new Unhandled(), timeout);
        // Waits only for the two actions that get answers; the Unhandled one stays null until the
        // looper clock passes the timeout.
        waitFor(() -> success.result != null && failure.result != null);
        assertEquals("success", success.result);
        assertEquals(List.of("lunch"), saved);
        assertEquals("fail: nothing to save", failure.result);
        assertEquals(null, timeout.result);

        // Advances the main looper clock by PhoneActions.TIMEOUT_MS so the pending timeout fires.
        // The success outcome staying "success" shows that an answered action is not timed out
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhoneActions.TIMEOUT_MS));
        assertEquals("timeout", timeout.result);
        assertEquals("success", success.result);
    }

    @Test
    public void licenceIsUnpaidUnlessTestCodeOwnsTheProduct() throws Exception {
        PendingIntent shop = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        InAppShop.init(app, android.R.drawable.sym_def_app_icon, android.R.string.ok, shop);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no product owned the shop is reported unavailable by a toast, and both the
        // phone-side and watch-side licence states stay unpaid.
        InAppShop.getInstance().showShop(activity, "test");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.link_shop_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(com.jalnetra.wearlibrary.phone.features.LicenseState.isFullVersion(app));
        assertFalse(LicenseState.isFullVersion(app));

        TestBillingStore.own(InAppShop.FULL_VERSION);
        // Marking the product owned and passing an OK shop result makes the phone recheck; the
        // watch-side state is then awaited before both sides are asserted paid.
        InAppShop.getInstance().onShopActivityResult(0, Activity.RESULT_OK, null);
        waitFor(() -> LicenseState.isFullVersion(app));
        assertTrue(com.jalnetra.wearlibrary.phone.features.LicenseState.isFullVersion(app));
        assertTrue(LicenseState.isFullVersion(app));
    }
}
