/*
 * Saves a JSON file after each refresh, holding each cached package's label and signature, the
 * launcher package set, the cloned set and the loaded flag. restore reads it back, refills
 * CatalogState's launcher fields and returns the saved labels. Icons are not saved.
 */
package catalog

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** The catalog's snapshot file, written after each refresh and read where the screen starts. */
object CatalogStore {
    private fun file(context: Context) = File(context.filesDir, "catalog-snapshot.json")

    /**
     * Any drawable that is not a bitmap counts as usable; a BitmapDrawable counts only while its
     * bitmap exists and is not recycled.
     */
    fun isIconUsable(icon: Drawable?): Boolean =
        icon != null && (icon !is BitmapDrawable || icon.bitmap?.isRecycled == false)

    fun saveSnapshot(
        context: Context,
        snapshot: Map<String, CatalogEntry>,
        launcherPackages: Set<String>,
        cloned: Set<String>,
        loaded: Boolean,
    ) {
        val entries = JSONArray()
        snapshot.forEach { (packageName, entry) ->
            entries.put(JSONObject().put("package", packageName).put("label", entry.item.label)
                .put("signature", entry.signature))
        }
        file(context).writeText(JSONObject().put("entries", entries).put("loaded", loaded)
            .put("launcher", JSONArray(launcherPackages.toList())).put("cloned", JSONArray(cloned.toList())).toString())
    }

    /** Restores the launcher set and gives the clones' saved labels, until a refresh brings more. */
    fun restore(context: Context): Map<String, String> {
        // A missing or unparsable file gives an empty map and leaves CatalogState as it was; a
        // parsed file that lacks launcher, cloned or entries throws below.
        val json = runCatching { JSONObject(file(context).readText()) }.getOrNull() ?: return emptyMap()
        val launcher = json.getJSONArray("launcher")
        CatalogState.launcherPackages = (0 until launcher.length()).map(launcher::getString).toSet()
        CatalogState.launcherPackagesLoaded = json.optBoolean("loaded")
        val cloned = json.getJSONArray("cloned").let { array -> (0 until array.length()).map(array::getString).toSet() }
        val entries = json.getJSONArray("entries")
        // Labels are returned only for packages in the saved cloned set.
        return (0 until entries.length()).map(entries::getJSONObject)
            .filter { it.getString("package") in cloned }
            .associate { it.getString("package") to it.getString("label") }
    }
}
