/*
 * Component container that maps each interface class to a LazyProvider. The constructor builds the
 * component list (first one wrapping its own EventBus under the EventBus, Subscriber and Publisher
 * types, then each registrar's, then the ones passed in), passes it through Component$1.a,
 * registers each entry, and finally throws if a checked dependency has no provider. zza later
 * calls get for selected components and flushes the event bus.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import unnamed.ComponentContainer;
import unnamed.EventBus;
import unnamed.LazyProvider;
import unnamed.ComponentFactory;

public final class zzf extends ComponentContainer {
    /**
     * Interface class to provider; a later component naming the same interface replaces the
     * earlier entry.
     */
    private final Map<Class<?>, LazyProvider<?>> b = new HashMap();
    private final EventBus c;
    private final List<Component<?>> a;

    @Override
    public final <T> Provider<T> getProvider(Class<T> anInterface) {
        // Returns null for an interface no component registered, since that is what HashMap.get
        // gives.
        Preconditions.checkNotNull(anInterface, "Null interface requested.");
        return (Provider)this.b.get(anInterface);
    }

    public zzf(Executor defaultExecutor, Iterable<ComponentRegistrar> registrars, Component<?>... components) {
        super();
        this.c = new EventBus(defaultExecutor);
        List<Component<?>> c = new ArrayList<>();
        c.add(Component.of(this.c, EventBus.class, Subscriber.class, Publisher.class));
        Iterator iterator = registrars.iterator();

        while (iterator.hasNext()) {
            ComponentRegistrar registrar = (ComponentRegistrar) iterator.next();
            c.addAll(registrar.getComponents());
        }

        Collections.addAll(c, components);
        this.a = Collections.unmodifiableList(Component$1.a(c));
        Iterator iterator1 = this.a.iterator();

        while (iterator1.hasNext()) {
            Component<?> component = (Component)iterator1.next();
            this.a(component);
        }

        this.a();
    }

    /**
     * Calls get with the first interface of each component whose zze() is true, or whose zzf() is
     * true when runAsync is set, since && binds tighter than ||. Pending events are flushed only
     * after the loop.
     */
    public final void zza(boolean runAsync) {
        Iterator iterator = this.a.iterator();

        while (iterator.hasNext()) {
            Component<?> component = (Component) iterator.next();
            if (component.zze() || component.zzf() && runAsync) {
                this.get((Class) component.zza().iterator().next());
            }
        }

        this.c.flushPending();
    }

    /**
     * One LazyProvider is shared by every interface the component lists, so each of them yields
     * the same provider.
     */
    private final <T> void a(Component<T> component) {
        Object lazy = new LazyProvider(component.zzc(), new ComponentFactory(component, this));
        Iterator iterator = component.zza().iterator();

        while (iterator.hasNext()) {
            Class<? super T> iface = (Class)iterator.next();
            this.b.put(iface, (LazyProvider)lazy);
        }

    }

    /**
     * Only dependencies whose zzb() is true are checked; this runs after every component is
     * registered, so list order does not affect the check.
     */
    private final void a() {
        Iterator iterator = this.a.iterator();

        while (iterator.hasNext()) {
            Component<?> component = (Component) iterator.next();
            Iterator iterator2 = component.zzb().iterator();

            while (iterator2.hasNext()) {
                Dependency dependency = (Dependency) iterator2.next();
                if (dependency.zzb() && !this.b.containsKey(dependency.zza())) {
                    throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.zza()));
                }
            }
        }

    }
}
