/*
 * Runs one supplied action in the background and delivers its outcome on the main thread. Builder
 * collects the action, the success and failure listeners, and an optional context and progress
 * message, then creates the task. When a context was given, a progress dialog is shown first. The
 * background step wraps the result or the thrown exception in a TaskComplite, which is posted to
 * the main looper after the dialog dismiss is queued.
 */
package kg.ram.asyncjob;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Этот класс используется для работы в отдельном потоке. Он принимает на вход
 * {@link Builder#doWork(IFunc)} - любое действие, которое надо выполнить в
 * фоне. Результат в виде success события или исключения будет возвращен в коллбэки
 * {@link IOnSuccessListener} и {@link IOnFailureListener}
 */
public class AsyncJob<T> extends AsyncTask<Void, Void, TaskComplite<T>> {
	private Builder<T> mBuilder;
	/**
	 * Bound to the main looper, so dialog calls and the completion runnable run on the UI thread.
	 */
	private Handler mHandler;

	/**
	 * Set only inside the posted runnable, so it stays null until the main looper has run that
	 * post.
	 */
	private ProgressDialog progressDialog;

	private AsyncJob(Builder<T> builder) {
		this.mHandler = new Handler(Looper.getMainLooper());
		this.mBuilder = builder;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mBuilder.context != null)
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The dialog is cancelable, so cancelling it cancels the task with
					// interruption; onCancelled then runs instead of onPostExecute and no listener
					// fires.
					progressDialog = ProgressDialog.show(mBuilder.context,
							null, mBuilder.progressMessage, true, true,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									cancel(true);
								}
							});
				}
			});
	}

	@Override
	protected TaskComplite<T> doInBackground(Void... params) {
		T data = null;
		Exception error = null;
		try {
			// Any Exception becomes the error instead of escaping, and data then stays null. This
			// includes the NullPointerException raised when doWork was never called.
			data = mBuilder.action.Func();
		} catch (Exception e) {
			error = e;
		}

		return new TaskComplite<T>(mBuilder.successListener,
				mBuilder.failureListener, error, data);
	}

	@Override
	protected void onPostExecute(TaskComplite<T> compliteAction) {
		super.onPostExecute(compliteAction);

		// The dismiss is queued on the same handler ahead of the completion runnable posted below.
		dismissProgressDialog();

		if (compliteAction == null) {
			return;
		}

		// TaskComplite runs here as a Runnable on the main looper.
		mHandler.post(compliteAction);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCancelled(TaskComplite<T> result) {
		super.onCancelled(result);
		dismissProgressDialog();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissProgressDialog();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});
		}
	}

	public static class Builder<T> {
		private Context context;
		private String progressMessage;
		private IFunc<T> action;
		private IOnSuccessListener<T> successListener;
		private IOnFailureListener failureListener;

		public Builder<T> withProgress(Context context, String message) {
			this.context = context;
			this.progressMessage = message;
			return this;
		}

		/**
		 * Resolves the string at once, so context must not be null here.
		 */
		public Builder<T> withProgress(Context context, int messageResourceId) {
			this.context = context;
			this.progressMessage = context.getString(messageResourceId);
			return this;
		}

		public Builder<T> doWork(IFunc<T> action) {
			this.action = action;
			return this;
		}

		public Builder<T> onSuccess(IOnSuccessListener<T> successListener) {
			this.successListener = successListener;
			return this;
		}

		public Builder<T> onFailure(IOnFailureListener failureListener) {
			this.failureListener = failureListener;
			return this;
		}

		public AsyncJob<T> build() {
			return new AsyncJob<T>(this);
		}

		/**
		 * Returns the already running task, which can later be cancelled.
		 */
		public AsyncTask<Void, Void, TaskComplite<T>> buildAndExecute() {
			return new AsyncJob<T>(this).execute();
		}
	}
}
