/*
 * Declares a three-argument callback that takes and returns untyped Objects.
 */
package functions;

public interface TriFunction extends core.FunctionBase {
	Object apply(Object first, Object second, Object third);
}
