/*
 * Callback that receives the exception that ended a piece of work.
 */
package kg.ram.asyncjob;

public interface IOnFailureListener {
	void onFailure(Exception error);
}
