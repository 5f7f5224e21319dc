/*
 * Builds a new PerfSession on every get() call by pulling one value from each of seven injected
 * InstanceSources and passing them in a fixed order. Nothing is cached at this level, so whether
 * two sessions share a dependency depends only on what each source returns. Being an
 * InstanceSource itself, the factory can be handed to code that asks for a PerfSession lazily.
 */
package app.perf;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import core.AppInstance;

import dependency.InstanceSource;

import identity.IdentityService;

import provider.ValueProvider;

import tuning.PerfSettings;

public final class PerfComponentFactory implements InstanceSource {
    public final InstanceSource flagsProvider;
    public final InstanceSource contextProvider;
    public final InstanceSource transportProvider;
    public final InstanceSource appContextProvider;
    public final InstanceSource remoteConfigProvider;
    public final InstanceSource traceProvider;
    public final InstanceSource sessionProvider;

    /**
     * Argument order must match get(): flagsProvider must yield an AppInstance, contextProvider
     * and appContextProvider ValueProviders, transportProvider an IdentityService,
     * remoteConfigProvider a RemoteConfigManager, traceProvider PerfSettings and sessionProvider a
     * SessionManager.
     */
    public PerfComponentFactory(InstanceSource flagsProvider,
                                InstanceSource contextProvider,
                                InstanceSource transportProvider,
                                InstanceSource appContextProvider,
                                InstanceSource remoteConfigProvider,
                                InstanceSource traceProvider,
                                InstanceSource sessionProvider) {
        this.flagsProvider = flagsProvider;
        this.contextProvider = contextProvider;
        this.transportProvider = transportProvider;
        this.appContextProvider = appContextProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.traceProvider = traceProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public final Object get() {
        // Sources are queried in field order on each call; a source returning the wrong type fails
        // here with ClassCastException, not at construction.
        return new PerfSession(
                (AppInstance) this.flagsProvider.get(),
                (ValueProvider) this.contextProvider.get(),
                (IdentityService) this.transportProvider.get(),
                (ValueProvider) this.appContextProvider.get(),
                (RemoteConfigManager) this.remoteConfigProvider.get(),
                (PerfSettings) this.traceProvider.get(),
                (SessionManager) this.sessionProvider.get());
    }
}
