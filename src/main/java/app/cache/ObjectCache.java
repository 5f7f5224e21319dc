/*
 * Lazily creates one OriginClient per string key from the shared factory and keeps it in the map,
 * so later calls with the same key return that same instance. Because getOrCreate is synchronized,
 * concurrent first requests for a key still produce a single client.
 */
package app.cache;

import android.content.Context;

import origin.OriginClient;

import provider.ValueProvider;

import java.util.HashMap;

// Keeps one client per key, created on first request
public final class ObjectCache {
    public final ValueProvider factory;
    public final HashMap entries;

    public ObjectCache(Context context, ValueProvider factory) {
        this.factory = factory;
        this.entries = new HashMap();
    }

    public final synchronized OriginClient getOrCreate(String key) {
        if (!this.entries.containsKey(key)) {
            this.entries.put(key, new OriginClient(this.factory, key));
        }
        return (OriginClient) this.entries.get(key);
    }
}
