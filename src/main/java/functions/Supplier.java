/*
 * Declares a no-argument callback returning an Object, typed under core.FunctionBase.
 */
package functions;

public interface Supplier extends core.FunctionBase {
	Object invoke();
}
