/*
 * Builds one process-wide measurement provider on top of AppMeasurementSdk and hands the same
 * object back to every caller. The first successful getInstance call decides the configuration.
 * For the default app it subscribes to AppEvent and passes the data-collection default into the
 * SDK bundle.
 */
package app.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import core.AppEvent;
import core.MeasurementConfig;
import listeners.ListenerRegistrar;

public class MeasurementManager implements MeasurementProvider {

    /**
     * Declared volatile so a thread that reads it outside the lock sees a fully built object.
     */
    private static volatile MeasurementProvider instance;

    final AppMeasurementSdk measurementSdk;
    /**
     * A ConcurrentHashMap, so threads can use it without outside locking.
     */
    final Map listeners;

    MeasurementManager(AppMeasurementSdk measurementSdk) {
        Preconditions.checkNotNull(measurementSdk);
        this.measurementSdk = measurementSdk;
        this.listeners = new ConcurrentHashMap();
    }

    public static MeasurementProvider getInstance(MeasurementConfig config, Context context, ListenerRegistrar listenerRegistrar) {
        Preconditions.checkNotNull(config);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(listenerRegistrar);
        // Each check throws NullPointerException on a null value before any shared state is
        // touched.
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the instance is created once per process.
        if(instance==null){
            synchronized(MeasurementManager.class){
                if(instance==null){
                    // The capacity of one fits the single key that may be added below; for a
                    // non-default app the bundle stays empty.
                    Bundle bundle = new Bundle(1);
                    if(config.isDefaultApp()){
                        // Runnable::run as the executor runs the handler on whichever thread
                        // delivers the event.
                        listenerRegistrar.subscribe(AppEvent.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled",config.isDataCollectionDefaultEnabled());
                    }
                    instance = new MeasurementManager(zzee.zzg(context, null, null, null, bundle).zzd());
                }
            }
        }
        return instance;
    }
}
