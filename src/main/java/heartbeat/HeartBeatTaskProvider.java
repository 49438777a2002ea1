/*
 * Exposes one method that returns a Play services Task, left unparameterized.
 */
package heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartBeatTaskProvider
{
  Task getHeartBeatTask();
}
