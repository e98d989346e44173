/*
 * A lazily created singleton that finds androidx.startup Initializer classes listed in a metadata
 * Bundle and creates them in dependency order. discoverComponents collects each key whose value
 * equals a string resource, then initializes every collected class. initialize builds a
 * component's dependencies depth-first before calling its create, caches the result in instances,
 * and detects cycles with the shared in-progress set.
 */
package startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;

import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ComponentInitializer  {
    /**
     * Guards the first construction of the singleton.
     */
    public static final Object lock = new Object();
    public final Context appContext;
    /**
     * Initializer classes found in metadata. It is a set, so duplicates collapse and iteration
     * order is unspecified.
     */
    public final HashSet components;
    /**
     * Maps each class to its create result; presence means the component is already done.
     */
    public final HashMap instances;

    /**
     * Volatile so the double-checked null test is sound. Only the first caller's context is kept;
     * later contexts are ignored.
     */
    public static volatile ComponentInitializer instance;

    public ComponentInitializer(Context context) {
        this.appContext = context.getApplicationContext();
        this.components = new HashSet();
        this.instances = new HashMap();
    }

    public static ComponentInitializer getInstance(Context context) {
        if (instance == null) {
            Object monitor = lock;
            synchronized(monitor) {
                if (instance == null) {
                    instance = new ComponentInitializer(context);
                }
            }
        }

        return instance;
    }

    public final void discoverComponents(Bundle metadata) {
        // The metadata value must equal this string exactly for its key to be treated as a
        // component class.
        String componentPackagePrefix = this.appContext.getString(2131886132);
        // With a null bundle, nothing is discovered or initialized.
        if (metadata != null) {
            try {
                // A single in-progress set is shared by every top-level initialize call of this
                // pass.
                HashSet componentNamesToInit = new HashSet();
                Iterator keys = metadata.keySet().iterator();

                // The inner do-while skips keys whose string value differs, including missing or
                // non-string values that read as null. When keys run out, every collected
                // component is initialized, including ones collected by earlier calls.
                while(true) {
                    String key;
                    String value;
                    do {
                        if (!keys.hasNext()) {
                            Iterator componentIterator = this.components.iterator();

                            while(componentIterator.hasNext()) {
                                Class component = (Class)componentIterator.next();
                                this.initialize(component, componentNamesToInit);
                            }

                            return;
                        }

                        key = (String)keys.next();
                        value = metadata.getString(key, null);
                    } while(!componentPackagePrefix.equals(value));

                    // An unknown class name becomes a StartupException. Classes that do not
                    // implement Initializer are ignored without error.
                    Class clazz = Class.forName(key);
                    if (Initializer.class.isAssignableFrom(clazz)) {
                        this.components.add(clazz);
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public final Object initialize(Class component, HashSet componentsInProgress) {
        boolean tracing = androidx.tracing.Trace.isEnabled();

        try {
            if (tracing) {
                Trace.beginSection(component.getSimpleName());
            }

            // A component that is still being created was reached again through its dependencies
            if (componentsInProgress.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }

            Object result;
            if (!this.instances.containsKey(component)) {
                // Marking before dependencies are built lets the check above catch cycles. For
                // example, if A needs B and B needs A: A is marked, then B is marked, B's
                // dependency A is found in progress, and the exception fires.
                componentsInProgress.add(component);

                try {
                    // Needs a no-argument constructor. Reflection errors, nested failures (the
                    // cycle exception included) and errors from create are all wrapped in
                    // StartupException by the catch below.
                    Initializer instance = (Initializer) component.getDeclaredConstructor().newInstance();
                    List dependencies = instance.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator dependencyIterator = dependencies.iterator();

                        while(dependencyIterator.hasNext()) {
                            Class dependency = (Class)dependencyIterator.next();
                            // Dependencies that are already created are skipped. The recursive
                            // call's return value is unused; only the cache entry matters.
                            if (!this.instances.containsKey(dependency)) {
                                this.initialize(dependency, componentsInProgress);
                            }
                        }
                    }

                    result = instance.create(this.appContext);
                    componentsInProgress.remove(component);
                    this.instances.put(component, result);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                // A cached component is returned without being created again.
                result = this.instances.get(component);
            }

            return result;
        } finally {
            Trace.endSection();
        }
    }
}
