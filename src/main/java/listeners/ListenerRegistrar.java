/*
 * Accepts a Listener together with a class type and an Executor.
 */
package listeners;

import java.util.concurrent.Executor;

public interface ListenerRegistrar
{
  void register(Class type, Executor executor, Listener listener);
}
