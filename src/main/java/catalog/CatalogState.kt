/*
 * Shares the item cache and launcher set between the refresh thread and the main thread; the
 * handler posts onto the main looper.
 */
package catalog

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

/** The catalog kept between refreshes. */
object CatalogState {
    val cache: MutableMap<String, CacheRecord> = ConcurrentHashMap()

    @Volatile
    var launcherPackages: Set<String> = emptySet()

    @Volatile
    var launcherPackagesLoaded = false

    val mainHandler = Handler(Looper.getMainLooper())
}
