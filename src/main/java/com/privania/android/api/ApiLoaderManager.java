/*
 * Keeps one shared registry of ApiLoader instances keyed by their id, so requests with the same id
 * share a single loader. Every method is synchronized on the one lazily created instance.
 * addApiLoader keeps the first loader for an id and returns it in place of later ones, and
 * ApiLoader removes itself once its request succeeds.
 */
package com.privania.android.api;

import java.util.HashMap;

public class ApiLoaderManager {

private static ApiLoaderManager instance = null;
private final HashMap<String, ApiLoader> mApiLoaders = new HashMap<String, ApiLoader>();

private ApiLoaderManager() { }

public static final synchronized ApiLoaderManager getInstance() {
    if (ApiLoaderManager.instance == null) {
        ApiLoaderManager.instance = new ApiLoaderManager();
    }
    return ApiLoaderManager.instance;
}

public final synchronized ApiLoader getApiLoader(String id) {
    return mApiLoaders.get(id);
}

/**
 * Callers must use the returned loader, since it may be an earlier loader with the same id and not
 * the one passed in.
 */
public final synchronized ApiLoader addApiLoader(ApiLoader apiLoader) {
    final String _id = apiLoader.getId();
 
    if (mApiLoaders.containsKey(_id)) {
        apiLoader = getApiLoader(_id);
    } else {
        mApiLoaders.put(_id, apiLoader);
    }
 
    return apiLoader;
}

public final synchronized void removeApiLoader(ApiLoader apiLoader) {
    if (apiLoader != null) {
        removeApiLoader(apiLoader.getId());
    }
}

/**
 * A null id is ignored, so a loader that never had an id can be passed without effect.
 */
public final synchronized void removeApiLoader(String id) {
    if (id != null) {
        mApiLoaders.remove(id);
    }
}

}
