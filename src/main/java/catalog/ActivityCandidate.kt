package catalog

import android.content.pm.LauncherActivityInfo
import android.content.pm.ResolveInfo

/** The launcher activity an app was found by, from the package manager or LauncherApps. */
class ActivityCandidate(val resolveInfo: ResolveInfo? = null, val launcherActivity: LauncherActivityInfo? = null) {
    /** Changes when the activity, its label or its icon resource changes. */
    fun cacheKey(): String = resolveInfo?.let { "${it.activityInfo.name}:${it.labelRes}:${it.iconResource}" }
        ?: launcherActivity?.let { "${it.componentName.className}:${it.label}" }
        ?: ""
}
