/*
 * Calls helper classes that no screen reaches, as a caller would, split by an Enclosed runner into
 * a plain JVM suite and a Robolectric suite for code that needs Parcel, Bundle, resources, views
 * or Log. The JVM tests check that TaskRunner returns a task's typed value and that
 * ByteArrayDataFetcher keeps a stable copy of its bytes. They also check that ContinuationImpl
 * resumes a chain of Step continuations upward until one suspends, and that the generated id
 * constants agree with R and with their styleable arrays. The Android tests decode
 * SafeParcelWriter output with readHeader and fire events into the trackers through listeners they
 * capture. They also check tint resources, lifecycle logging and EmptyRecyclerView's empty view.
 */
package com.valtevel.lupe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import app.analytics.NamedEventTracker;
import app.analytics.SelectedEventTracker;
import app.bytes.ByteArrayDataFetcher;
import app.ids.ResourceIds;
import app.parcel.SafeParcelWriter;
import app.resources.TintResources;
import app.task.TaskRunner;
import com.valtevel.lupe.interfaces.ForegroundBackgroundListener;
import com.valtevel.lupe.models.CounterSummary;
import com.valtevel.lupe.ui.adapters.ContadorAdapter;
import com.valtevel.lupe.widget.EmptyRecyclerView;
import connector.EventConnector;
import continuation.CompletedContinuation;
import continuation.ContinuationImpl;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import measurement.MeasurementApi;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Classes no screen reaches, called as a caller would. */
@RunWith(Enclosed.class)
public class PublicCallsTest {

    /** No Android classes needed. */
    public static class OnJvm {

        @Test
        public void taskRunnerHandsBackTheTaskValueWithItsType() {
            // Runs each task inline on the calling thread while holding this runner's monitor; the
            // generic signature lets the caller take an Integer back without a cast.
            TaskRunner guarded = new TaskRunner() {
                @Override
                public synchronized <T> T runTask(Task<T> task) {
                    return task.execute();
                }
            };
            Integer size = guarded.runTask(() -> new ByteArrayDataFetcher(new byte[] {1, 2}).getSize());
            assertEquals(Integer.valueOf(2), size);
        }

        @Test
        public void byteArrayDataFetcherKeepsACopyOfTheGivenBytes() {
            byte[] given = {1, 2, 3};
            ByteArrayDataFetcher fetcher = new ByteArrayDataFetcher(given);
            // Changing the caller's array after construction must not reach the fetcher, so the
            // fetcher has to hold its own copy.
            given[0] = 9;
            assertArrayEquals(new byte[] {1, 2, 3}, fetcher.get());
            // Every get call returns the same array instance, not a fresh copy.
            assertSame(fetcher.get(), fetcher.get());
            assertEquals(3, fetcher.getSize());
            assertEquals(byte[].class, fetcher.getResourceClass());
            // cleanup leaves the held bytes readable afterwards.
            fetcher.cleanup();
            assertArrayEquals(new byte[] {1, 2, 3}, fetcher.get());
        }

        @Test
        public void resumeRunsEachStepUpTheCompletionsAndStopsOnSuspension() {
            List<String> log = new ArrayList<>();
            // A one-slot array lets the anonymous caller store the final result where the test
            // body can read it, since a captured local must stay effectively final.
            Object[] done = new Object[1];
            Continuation<Object> caller = new Continuation<Object>() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object result) {
                    done[0] = result;
                }
            };
            // The chain is inner, then outer, then caller: each Step's completion is the
            // continuation it resumes next.
            Step outer = new Step("outer", log, caller);
            Step inner = new Step("inner", log, outer);
            // Traced: inner logs "inner<go" and returns "go>inner"; outer receives that, logs
            // "outer<go>inner" and returns "go>inner>outer"; the caller's resumeWith stores that
            // last value.
            inner.resumeWith("go");
            assertEquals(Arrays.asList("inner<go", "outer<go>inner"), log);
            assertEquals("go>inner>outer", done[0]);
            // Once a step has completed, its intercepted reference is replaced by
            // CompletedContinuation.INSTANCE.
            assertSame(CompletedContinuation.INSTANCE, inner.getIntercepted());
            assertTrue(inner.toString().startsWith("Continuation at " + Step.class.getName() + ".invokeStep"));

            // A failing step passes its failure up; a suspending one ends the loop there.
            log.clear();
            done[0] = null;
            // The boom step logs "boom<x" and then throws; outer is still resumed, with the
            // exception wrapped as a Failure result, which is why the second log entry is the one
            // checked.
            new Step("boom", log, new Step("outer", log, caller)).resumeWith("x");
            assertTrue(log.get(1), log.get(1).startsWith("outer<Failure(java.lang.IllegalStateException: boom"));
            log.clear();
            done[0] = null;
            // This step returns the suspension marker, so outer is never invoked and the caller is
            // never resumed.
            Step suspends = new Step("suspend", log, new Step("outer", log, caller));
            suspends.resumeWith("y");
            assertEquals(Collections.singletonList("suspend<y"), log);
            assertNull(done[0]);
            // The suspended step has not completed, so getIntercepted still answers the step
            // itself.
            assertSame(suspends, suspends.getIntercepted());
        }

        @Test
        public void namedViewIdsAreTheirRIdsAndNumericIdsKeepTheirValues() throws Exception {
            for (Field f : ViewIds.class.getFields()) {
                String name = f.getName();
                // substring(6) drops the "viewId" prefix and parses the rest as hex, so a field
                // named viewId7f0a0001 must hold 0x7f0a0001; any other name must equal the R.id
                // field of the same name.
                int expected = name.startsWith("viewId7f") ? Integer.parseInt(name.substring(6), 16)
                        : R.id.class.getField(name).getInt(null);
                assertEquals(name, expected, f.getInt(null));
            }
            // Matches names such as styleable3Attr2, capturing the array field name (styleable3)
            // and the position (2); fields of any other form are skipped.
            Pattern position = Pattern.compile("(styleable\\d+)Attr(\\d+)");
            for (Field f : ResourceIds.class.getFields()) {
                Matcher m = position.matcher(f.getName());
                if (!m.matches()) continue;
                int index = f.getInt(null);
                assertEquals(f.getName(), Integer.parseInt(m.group(2)), index);
                // The index must equal the number in its name and fall inside the int[] array it
                // names, so reading that array at the index stays in range.
                assertTrue(f.getName(), index < ((int[]) ResourceIds.class.getField(m.group(1)).get(null)).length);
            }
        }
    }

    /** Needs the Android framework (Parcel, Bundle, resources, views, Log). */
    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {

        @Test
        public void safeParcelWriterWritesHeadersAndContentInItsLayout() {
            Parcel p = Parcel.obtain();
            // beginHeader returns the position of the outer header so that finishHeader can fill
            // in the size after every field has been written.
            int header = SafeParcelWriter.beginHeader(p);
            SafeParcelWriter.writeInt(p, 2, 7);
            SafeParcelWriter.writeString(p, 3, "hola", false);
            // With null and the flag true, the field is still written as a header of size 0; the
            // null Long with the flag false is left out entirely.
            SafeParcelWriter.writeBooleanObject(p, 4, null, true);
            SafeParcelWriter.writeLongObject(p, 5, null, false);
            Bundle bundle = new Bundle();
            bundle.putString("k", "v");
            // An array with a null first element and one Bundle covers both element forms.
            SafeParcelWriter.writeParcelableArray(p, 6, new Bundle[] {null, bundle}, 0, false);
            SafeParcelWriter.finishHeader(p, header);

            p.setDataPosition(0);
            // The outer header uses the long form, a header word plus a size word, so its size
            // covers everything after those 8 bytes.
            assertArrayEquals(new int[] {20293, p.dataSize() - 8}, readHeader(p));
            // A 4-byte int fits the short form, with id 2 and size 4 packed into one word.
            assertArrayEquals(new int[] {2, 4}, readHeader(p));
            assertEquals(7, p.readInt());
            int[] string = readHeader(p);
            int start = p.dataPosition();
            assertEquals("hola", p.readString());
            // The string field's size must equal exactly the bytes that readString consumed.
            assertArrayEquals(new int[] {3, p.dataPosition() - start}, string);
            assertArrayEquals(new int[] {4, 0}, readHeader(p)); // present but null; field 5 is absent
            int[] array = readHeader(p);
            start = p.dataPosition();
            // The array content is the element count 2, then a lone 0 for the null element.
            assertEquals(2, p.readInt());
            assertEquals(0, p.readInt());
            // A non-null element is preceded by its own byte size, which is checked against what
            // the Bundle actually took up.
            int elementSize = p.readInt();
            int elementStart = p.dataPosition();
            assertEquals("v", Bundle.CREATOR.createFromParcel(p).getString("k"));
            assertEquals(p.dataPosition() - elementStart, elementSize);
            assertArrayEquals(new int[] {6, p.dataPosition() - start}, array);
            // Reaching the end of the data shows that nothing trails the last field.
            assertEquals(p.dataSize(), p.dataPosition());
            p.recycle();
        }

        @Test
        @SuppressWarnings("unchecked")
        public void trackersRegisterAndForwardOnlyTheEventsTheirRulesLetThrough() throws Exception {
            // Captures every listener a tracker registers, so the test can fire events into it
            // directly.
            List<MeasurementApi.OnEventListener> registered = new ArrayList<>();
            List<Integer> ids = new ArrayList<>();
            List<Bundle> messages = new ArrayList<>();
            EventConnector.Listener connector = (id, extras) -> {
                ids.add(id);
                messages.add(extras);
            };
            new NamedEventTracker(registered::add, connector);
            assertEquals(1, registered.size());
            Bundle params = new Bundle();
            MeasurementApi.OnEventListener named = registered.get(0);
            // Only this first event gets through; the crash and null origins and the names "_ae"
            // and "firebase_campaign" below are all dropped.
            named.onEvent("app", "fichar_entrada", params, 1234L);
            named.onEvent("crash", "fichar_entrada", params, 1L);
            named.onEvent(null, "fichar_entrada", params, 1L);
            named.onEvent("app", "_ae", params, 1L);
            named.onEvent("app", "firebase_campaign", params, 1L);
            // The named tracker reports with id 3 and a Bundle holding the event name, its
            // timestamp and the params.
            assertEquals(Collections.singletonList(3), ids);
            assertEquals("fichar_entrada", messages.get(0).getString("name"));
            assertEquals(1234L, messages.get(0).getLong("timestampInMillis"));
            // The caller's params Bundle is passed on as the same instance.
            assertSame(params, messages.get(0).getBundle("params"));

            ids.clear();
            SelectedEventTracker selected = new SelectedEventTracker(registered::add, connector);
            assertEquals(2, registered.size());
            // While its chosen-name set is still empty, this tracker forwards nothing.
            registered.get(1).onEvent("app", "_ae", params, 1L); // no names chosen yet
            assertTrue(ids.isEmpty());
            // The private eventNames set is reached by reflection to choose "_ae".
            Field names = SelectedEventTracker.class.getDeclaredField("eventNames");
            names.setAccessible(true);
            ((Set<String>) names.get(selected)).add("_ae");
            registered.get(1).onEvent("app", "_ae", params, 1L);
            // Once the name is chosen the event is forwarded with id 2, and its message carries
            // "ae" under "events".
            assertEquals(Collections.singletonList(2), ids);
            assertEquals("ae", messages.get(1).getString("events"));
        }

        @Test
        public void tintResourcesLoadsTheAppsColorStateListsAndDrawables() {
            Context context = RuntimeEnvironment.getApplication();
            ColorStateList card = TintResources.getColorStateList(context, R.color.card_fichar_background);
            // With no state set, the card background resolves to grey; with state_enabled it
            // resolves to white.
            assertEquals(0xFFBDBDBD, card.getColorForState(new int[0], 0));
            assertEquals(0xFFFFFFFF, card.getColorForState(new int[] {android.R.attr.state_enabled}, 0));
            assertEquals(0xFFD81B60, TintResources.getColorStateList(context, R.color.pink).getDefaultColor());
            Drawable add = TintResources.getDrawable(context, R.drawable.ic_add);
            assertTrue(add instanceof GradientDrawable);
            // ic_add must load 16dp wide, so at density 2.0 its intrinsic width would be 32
            // pixels.
            assertEquals(Math.round(16 * context.getResources().getDisplayMetrics().density), add.getIntrinsicWidth());
        }

        @Test
        public void foregroundBackgroundListenerLogsStartAndStop() {
            // The registry needs its owner when it is built, and the owner must return that
            // registry, so the lambda reads it through a one-slot array that is filled right
            // after.
            LifecycleRegistry[] lifecycle = new LifecycleRegistry[1];
            LifecycleOwner owner = () -> lifecycle[0];
            lifecycle[0] = new LifecycleRegistry(owner);
            // The observer is added before any event, so it sees both ON_START and ON_STOP, each
            // logged at VERBOSE under ProcessLog.
            lifecycle[0].addObserver(new ForegroundBackgroundListener());
            lifecycle[0].handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycle[0].handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            List<String> lines = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ProcessLog")) {
                assertEquals(Log.VERBOSE, item.type);
                lines.add(item.msg);
            }
            assertEquals(Arrays.asList("APP IS ON FOREGROUND", "APP IS IN BACKGROUND"), lines);
        }

        @Test
        public void emptyViewShowsWhileTheAdapterIsEmpty() {
            Context context = RuntimeEnvironment.getApplication();
            EmptyRecyclerView list = new EmptyRecyclerView(context, null);
            TextView empty = new TextView(context);
            ContadorAdapter adapter = new ContadorAdapter();
            list.setAdapter(adapter);
            // The empty view is set after the adapter, and its visibility applies at once: with no
            // items the empty view shows and the list is hidden.
            list.setEmptyView(empty);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(View.GONE, list.getVisibility());
            // Adding an item swaps the two views and clear swaps them back, so the views follow
            // the adapter's data changes.
            adapter.addAll(new ArrayList<>(Collections.singletonList(new CounterSummary())));
            assertEquals(View.GONE, empty.getVisibility());
            assertEquals(View.VISIBLE, list.getVisibility());
            adapter.clear();
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(View.GONE, list.getVisibility());
        }

        /** Reads a field header as {id, size}, the way SafeParcelWriter lays it out. */
        private static int[] readHeader(Parcel p) {
            int header = p.readInt();
            // The low 16 bits are the field id and the high 16 bits the size; a size of 0xffff
            // means the real size follows in the next int, so 0x00040002 reads as id 2, size 4.
            int size = header >>> 16;
            return new int[] {header & 0xffff, size == 0xffff ? p.readInt() : size};
        }
    }

    /** One coroutine step: records what it receives and passes its result on. */
    private static final class Step extends ContinuationImpl {
        /**
         * Picks this step's behavior: "boom" throws, "suspend" suspends, and any other name passes
         * its input on.
         */
        private final String name;
        /**
         * Shared across steps, so it records the order in which they ran.
         */
        private final List<String> log;

        Step(String name, List<String> log, Continuation<Object> completion) {
            super(completion);
            this.name = name;
            this.log = log;
        }

        @Override
        protected Object invokeStep(Object result) {
            // Logged before the branches, so failing and suspending steps are recorded too.
            log.add(name + "<" + result);
            if (name.equals("boom")) throw new IllegalStateException("boom");
            // Returning the suspension marker tells ContinuationImpl to stop resuming up the
            // chain.
            if (name.equals("suspend")) return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            // For example, input "go" at step inner yields "go>inner".
            return result + ">" + name;
        }
    }
}
