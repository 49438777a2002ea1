/*
 * Each call wraps a fresh anonymous HeartBeatRegistrar, keyed by HeartBeatRegistrar.class, in a
 * ComponentSpec.
 */
package heartbeat;

import app.collect.ComponentSpec;

public abstract class HeartBeatModule
{
  public static ComponentSpec getHeartBeatComponent() {
      return ComponentSpec.ofInstance(new HeartBeatRegistrar() {
	  }, HeartBeatRegistrar.class);
  }
}
