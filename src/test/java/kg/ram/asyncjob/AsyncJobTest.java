/*
 * Robolectric tests that run AsyncJob.Builder jobs for real: each test builds and executes a job,
 * waits for its AsyncTask, then drains the main looper so queued listener calls run. Listeners
 * append to got, and the assertions check its contents, the progress dialog and cancellation.
 */
package kg.ram.asyncjob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AsyncJobTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Object> got = new ArrayList<>();

	/**
	 * Waits up to five seconds for the background work, then runs everything queued on the main
	 * looper; without the idle step the listener calls would still be pending and got would stay
	 * empty.
	 */
	private void finish(AsyncTask<?, ?, ?> task) throws Exception {
		task.get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void workResultReachesSuccessListenerOnMainThread() throws Exception {
		finish(new AsyncJob.Builder<String>()
				.doWork(() -> "done")
				.onSuccess(data -> got.add(data + (Looper.myLooper() == Looper.getMainLooper())))
				.onFailure(got::add)
				.buildAndExecute());
		// The true suffix shows that onSuccess ran on the main looper.
		assertEquals(Arrays.asList("donetrue"), got);
	}

	@Test
	public void exceptionReachesFailureListener() throws Exception {
		Exception boom = new Exception("boom");
		finish(new AsyncJob.Builder<String>()
				.doWork(() -> { throw boom; })
				.onSuccess(got::add)
				.onFailure(got::add)
				.buildAndExecute());
		// A job built without doWork is expected to report a NullPointerException to the failure
		// listener.
		finish(new AsyncJob.Builder<String>().onSuccess(got::add).onFailure(got::add).buildAndExecute());
		assertEquals(2, got.size());
		assertSame(boom, got.get(0));
		assertTrue(got.get(1) instanceof NullPointerException);
	}

	@Test
	public void progressFromResourceShowsWhileWorkingAndClosesBeforeListener() throws Exception {
		// Holds the work open so the dialog can be checked while it is showing.
		CountDownLatch looked = new CountDownLatch(1);
		AsyncTask<?, ?, ?> task = new AsyncJob.Builder<String>()
				.withProgress(activity, android.R.string.ok)
				.doWork(() -> { looked.await(); return "x"; })
				.onSuccess(data -> got.add(ShadowDialog.getLatestDialog().isShowing()))
				.buildAndExecute();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message comes from the resource id, resolved through the activity.
		assertEquals(activity.getString(android.R.string.ok), shadowOf((ProgressDialog) dialog).getMessage().toString());
		looked.countDown();
		finish(task);
		// False means the dialog was already dismissed by the time onSuccess ran.
		assertEquals(Arrays.asList(false), got);
	}

	@Test
	public void cancellingDialogCancelsTask() throws Exception {
		AsyncTask<?, ?, ?> task = new AsyncJob.Builder<String>()
				.withProgress(activity, "wait")
				.doWork(() -> { new CountDownLatch(1).await(); return "x"; })
				.onSuccess(got::add)
				.onFailure(got::add)
				.buildAndExecute();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// AsyncTask runs jobs one at a time: this one ends after the cancelled one has posted.
		finish(new AsyncJob.Builder<String>().buildAndExecute());
		assertTrue(task.isCancelled());
		assertFalse(dialog.isShowing());
		// A cancelled job calls neither listener.
		assertTrue(got.isEmpty());
	}
}
