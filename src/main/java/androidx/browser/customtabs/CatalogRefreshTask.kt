/*
 * Builds the app catalog on a background thread, or forwards engagement callbacks, depending on
 * the mode it was built with. A catalog refresh merges cloned packages with launcher apps when a
 * full refresh is asked for. For each package it reuses the cached item from CatalogState when the
 * package's signature is unchanged, and rebuilds the item otherwise. It then saves a snapshot
 * through CatalogStore and posts the outcome, success or failure, to the main handler.
 */
package androidx.browser.customtabs

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Process
import android.util.Log
import androidx.emoji2.text.ResultDelivery
import catalog.ActivityCandidate
import catalog.CacheRecord
import catalog.CatalogEntry
import catalog.CatalogItem
import catalog.CatalogState
import catalog.CatalogStore
import catalog.ItemComparator
import com.dorvono.lightengine.LightCloneEngine

/**
 * Runs one of several jobs chosen by mode: 0 or 3 ends an engagement session, 1 or 2 reports a
 * scroll event, and any other value refreshes the app catalog.
 */
class CatalogRefreshTask : Runnable {
    /**
     * Chooses the branch in run; the catalog constructor always sets it to 4, which falls into the
     * else branch.
     */
    @JvmField
    val mode: Int
    @JvmField
    val target: Any
    @JvmField
    val flag: Boolean
    @JvmField
    val payload: Any

    /**
     * When forceRefresh is true, launcher apps are queried and stale cache entries are pruned;
     * when false, only cloned packages are refreshed.
     */
    constructor(context: Context, engine: LightCloneEngine, forceRefresh: Boolean) {
        mode = 4
        target = context
        flag = forceRefresh
        payload = engine
    }

    constructor(target: EngagementSignalsCallback, flag: Boolean, payload: Bundle, mode: Int) {
        this.mode = mode
        this.target = target
        this.flag = flag
        this.payload = payload
    }

    override fun run() {
        when (mode) {
            // Modes 0 and 3 take the same path, as do 1 and 2, so the caller's distinction between
            // them is not used here.
            0, 3 -> (target as EngagementSignalsCallback).onSessionEnded(flag, payload as Bundle)
            1, 2 -> (target as EngagementSignalsCallback).onVerticalScrollEvent(flag, payload as Bundle)
            else -> {
                val context = target as Context
                val engine = payload as LightCloneEngine
                val cache = CatalogState.cache
                // Any exception escaping the block becomes a failed Result, which is still posted
                // at the end instead of being thrown off the worker thread.
                val outcome = runCatching {
                    val pkgMgr = context.packageManager
                    val cfg = context.resources.configuration
                    // Joins language tags, density and UI mode, for example "en-US:420:17", so a
                    // change to any of them invalidates every cached item.
                    val cfgSig = "${cfg.locales.toLanguageTags()}:${cfg.densityDpi}:${cfg.uiMode}"
                    val cloned = engine.clonedPackages()
                    val launcher = if (flag) {
                        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        // A failed query counts as empty. distinctBy keeps the first activity per
                        // package, and the result is keyed by package name.
                        runCatching { pkgMgr.queryIntentActivities(intent, PackageManager.MATCH_ALL) }
                            .getOrDefault(emptyList())
                            .filter { it.activityInfo?.applicationInfo != null }
                            .filter { it.activityInfo.packageName != context.packageName }
                            .distinctBy { it.activityInfo.packageName }
                            .associateBy({ it.activityInfo.packageName }, { ActivityCandidate(resolveInfo = it) })
                            .ifEmpty {
                                // Used only when the package manager query returns nothing after
                                // filtering; it lists activities for the current user only.
                                val packages = context.getSystemService(LauncherApps::class.java)
                                    ?.getActivityList(null, Process.myUserHandle())
                                    ?: emptyList()
                                packages
                                    .filter { it.componentName.packageName != context.packageName }
                                    .distinctBy { it.componentName.packageName }
                                    .associateBy(
                                        { it.componentName.packageName },
                                        { ActivityCandidate(launcherActivity = it) }
                                    )
                            }
                    } else {
                        // Without a full refresh there is no launcher map, so the launcher keys
                        // become empty below and the list of others becomes null.
                        null
                    }
                    val packages = launcher?.keys ?: emptySet()
                    val packageSet = cloned + packages
                    val result = LinkedHashMap<String, CatalogItem>()
                    for (packageName in packageSet) {
                        try {
                            val app = pkgMgr.getApplicationInfo(packageName, 0)
                            val lastUpdateTime = pkgMgr.getPackageInfo(packageName, 0).lastUpdateTime
                            val candidate = launcher?.get(packageName)
                            // Combines configuration, update time, APK paths, enabled state and
                            // the candidate's cache key; a change in any part forces the item to
                            // be rebuilt.
                            val signature = "$cfgSig:$lastUpdateTime:${app.sourceDir}:${
                                app.splitSourceDirs?.joinToString()
                            }:${app.enabled}:${candidate?.cacheKey()}"
                            val record = cache[packageName]
                            // A cached item is reused only while its signature matches and its icon is still usable.
                            if (record == null || record.signature != signature ||
                                !CatalogStore.isIconUsable(record.item.icon)
                            ) {
                                // The label falls back from the resolved activity, to the launcher
                                // activity, to the application label.
                                val item = CatalogItem(
                                    candidate?.resolveInfo?.loadLabel(pkgMgr)?.toString()
                                        ?: candidate?.launcherActivity?.label?.toString()
                                        ?: app.loadLabel(pkgMgr).toString(),
                                    packageName,
                                    runCatching {
                                        // Errors while loading the candidate's icon are swallowed,
                                        // and the application icon is used instead.
                                        candidate?.resolveInfo?.loadIcon(pkgMgr)
                                            ?: candidate?.launcherActivity?.getIcon(cfg.densityDpi)
                                    }.getOrNull() ?: pkgMgr.getApplicationIcon(app),
                                    false
                                )
                                // The cache is updated in place, so later runs and the snapshot
                                // see the rebuilt item.
                                cache[packageName] = CacheRecord(signature, item)
                                result[packageName] = item
                            } else {
                                result[packageName] = record.item
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            // A cloned package that is no longer installed stays listed, using its
                            // cached item or a placeholder named after the package with the
                            // default icon. Other packages are dropped from the cache.
                            if (packageName in cloned) {
                                result[packageName] = cache[packageName]?.item
                                    ?: CatalogItem(packageName, packageName, pkgMgr.defaultActivityIcon, false)
                            } else {
                                cache.remove(packageName)
                            }
                        } catch (e: Exception) {
                            // Any other failure keeps the stale cached item if one exists;
                            // otherwise the package is left out of this result.
                            Log.w("DorvoNoCatalog", "Metadata refresh failed package=$packageName", e)
                            val record = cache[packageName]
                            if (record?.item != null) {
                                result[packageName] = record.item
                            }
                        }
                    }
                    if (flag) {
                        // Pruning runs only on a full refresh, because otherwise packageSet holds
                        // just the cloned packages and launcher entries would be wiped.
                        cache.keys.retainAll(packageSet)
                    }
                    // A package that is both cloned and a launcher app appears in both lists,
                    // marked as cloned only in this one.
                    val installed = cloned
                        .mapNotNull { packageName -> result[packageName]?.let { CatalogItem.asCloned(it) } }
                        .sortedWith(ItemComparator(3))
                    val others = launcher?.keys?.mapNotNull { result[it] }?.sortedWith(ItemComparator(4))
                    // Launcher state is replaced only on a full refresh; otherwise the previously
                    // stored values are saved again unchanged.
                    if (launcher != null) {
                        CatalogState.launcherPackages = launcher.keys.toSet()
                        CatalogState.launcherPackagesLoaded = true
                    }
                    // The snapshot copies the whole cache rather than just this run's result, so
                    // entries kept from earlier runs are persisted too.
                    val snapshot = LinkedHashMap<String, CatalogEntry>().also { entries ->
                        cache.forEach { (packageName, record) ->
                            entries[packageName] = CatalogEntry(record.signature, record.item)
                        }
                    }
                    CatalogStore.saveSnapshot(
                        context,
                        snapshot,
                        CatalogState.launcherPackages,
                        cloned,
                        CatalogState.launcherPackagesLoaded
                    )
                    installed to others
                }
                // Delivery happens on the main thread whether or not the refresh succeeded.
                CatalogState.mainHandler.post(ResultDelivery(3, outcome, context, engine))
            }
        }
    }
}
