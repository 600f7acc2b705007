/*
 * Callback that receives the data of work that finished without an error.
 */
package kg.ram.asyncjob;

public interface IOnSuccessListener<T> {
	void onSuccess(T data);
}
