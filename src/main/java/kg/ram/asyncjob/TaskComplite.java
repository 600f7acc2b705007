/*
 * Carries one finished outcome and, when run, passes it to at most one of the two listeners.
 */
package kg.ram.asyncjob;

/**
 * Результат работы {@link AsyncJob}: на главном потоке отдает ошибку в
 * {@link IOnFailureListener}, а иначе данные в {@link IOnSuccessListener}.
 */
public class TaskComplite<T> implements Runnable {
	private IOnSuccessListener<T> successListener;
	private IOnFailureListener failureListener;
	private Exception error;
	private T data;

	public TaskComplite(IOnSuccessListener<T> successListener,
			IOnFailureListener failureListener, Exception error, T data) {
		this.successListener = successListener;
		this.failureListener = failureListener;
		this.error = error;
		this.data = data;
	}

	@Override
	public void run() {
		// A non-null error always wins over data, while null data with no error still reaches
		// onSuccess; a missing listener silently drops the outcome.
		if (error != null) {
			if (failureListener != null)
				failureListener.onFailure(error);
		} else if (successListener != null) {
			successListener.onSuccess(data);
		}
	}
}
