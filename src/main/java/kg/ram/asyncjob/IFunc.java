/*
 * Callback that computes one value and may throw any checked exception.
 */
package kg.ram.asyncjob;

public interface IFunc<T> {
	T Func() throws Exception;
}
