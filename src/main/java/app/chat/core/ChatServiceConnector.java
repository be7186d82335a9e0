/*
 * Starts and binds the bots background service for an application and tracks the connection state.
 * connect sets the state to STARTING, drops any earlier binding, stops any BotsService already
 * running, stores the configuration and callback, and then binds. When the binding completes, the
 * inner connection passes that configuration, the callback and a fresh listener holder to the
 * service and marks the state STARTED. An unexpected disconnect marks it ABORTED.
 */
package app.chat.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

import oracle.cloud.bots.mobile.core.BotsCallback;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.internals.BotsService;

/**
 * This class provides the methods to start the BotsService. It also contains the serviceConnection
 * implementation which gets invoked when the service is started successfully.
 */
public final class ChatServiceConnector {

    public BotsService botsService;
    public Application application;
    public ConnectionState state;
    public ListenerHolder uiEventDelegate;
    public ListenerHolder eventDelegate;
    public BotsConfiguration config;
    public BotsCallback callback;
    /**
     * Static, so all connectors share it: a later connect on any instance unbinds the binding made
     * by an earlier one.
     */
    private static ServiceConnection serviceConnection;

    /**
     * Creates the connector for the given application.
     */
    public ChatServiceConnector(@NonNull Application application) {
        this.application = application;
    }

    /**
     * Stops a running BotsService, stores the configuration and binds the service again.
     *
     * @param config the bots sdk configuration.
     */
    public void connect(BotsConfiguration config, BotsCallback callback) {
        ListenerHolder messageListener;
        state = ConnectionState.STARTING;
        if (Log.isLoggable("j", Log.DEBUG)) {
            Log.d("j", "Initializing service");
        }

        Context context = application.getApplicationContext();
        // Unbinding first matters, because Android keeps a service alive while a BIND_AUTO_CREATE
        // client is bound, and stopService alone would not end it.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        // Stops each running entry whose class is BotsService, so the bind below creates a new
        // instance that is initialised with the new configuration.
        List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) context
                                                                 .getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        Iterator iterator = services.iterator();

        while (iterator.hasNext()) {
            ActivityManager.RunningServiceInfo serviceInfo = (ActivityManager.RunningServiceInfo) iterator.next();
            if (BotsService.class.getName().equals(serviceInfo.service.getClassName())) {
                context.stopService(new Intent(context, BotsService.class));
            }
        }
        this.callback = callback;
        this.config = config;
        // The new holder starts with a null listener; it becomes the uiEventDelegate handed to the
        // service once connected.
        messageListener = new ListenerHolder();
        bind(
                messageListener);
    }

    private void bind(
            ListenerHolder messageListener) {
        this.uiEventDelegate = messageListener;
        Context context = application.getApplicationContext();
        serviceConnection = new BotsServiceConnection();
        Intent intent = new Intent(context, BotsService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Blueprint for implementing the Service connection when {@link BotsService} is started.
     */
    public class BotsServiceConnection implements ServiceConnection {

        public final String logTag = BotsServiceConnection.class.getSimpleName();


        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            state = ConnectionState.STARTED;
            if (Log.isLoggable(this.logTag, Log.DEBUG)) {
                Log.d(this.logTag, "Connection to service is successful!");
            }
            // Casts the binder to the service's BotsBinder; config and callback must already be
            // set, which connect does before binding.
            botsService = ((BotsService.BotsBinder)binder).getService();
            botsService.init(config, callback, uiEventDelegate);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            state = ConnectionState.ABORTED;
            if (Log.isLoggable(this.logTag, Log.DEBUG)) {
                Log.d(this.logTag, "Service closed unexpectedly");
            }
        }
    }
}
