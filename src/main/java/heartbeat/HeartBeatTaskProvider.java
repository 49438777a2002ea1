package heartbeat;

import com.google.android.gms.tasks.Task;

/**
 * Supplies a Play services Task whose result type is left untyped.
 */
public abstract interface HeartBeatTaskProvider
{
  public abstract Task getHeartBeatTask();
}
