package manifest

import java.io.IOException

/** Reads the entry names of a DorvoNoBackup ZIP. */
object BackupEntries {
    private val categories = listOf("internal", "external", "apk", "obb", "media")

    /**
     * Gives the one package that the entries DorvoNoBackup/<category>/[auxiliary folder]/<package>/...
     * name, and their categories in format order. Example: "DorvoNoBackup/obb/com.example.app/x"
     * gives (com.example.app, [obb]).
     */
    fun summarize(appIds: List<String>): Pair<String, List<String>> {
        var packageName: String? = null
        val found = mutableSetOf<String>()
        for (entry in appIds) {
            val parts = entry.removeSuffix("/").split("/")
            if (parts.any { it.isEmpty() || it == "." || it == ".." }) throw IOException("Unsafe backup path.")
            if (parts[0] != "DorvoNoBackup") throw IOException("ZIP must contain DorvoNoBackup directly at its top level.")
            val category = parts.getOrNull(1) ?: continue
            if (category !in categories) throw IOException("Unknown backup category. Use the folder-based backup format.")
            // An auxiliary folder such as .dorvono-fallback stands before the package folder.
            val index = if (parts.getOrNull(2)?.startsWith(".dorvono-") == true) 3 else 2
            val name = parts.getOrNull(index) ?: continue
            if (packageName != null && packageName != name) {
                throw IOException("Backup contains multiple package names. Keep one source package per ZIP.")
            }
            packageName = name
            found += category
        }
        return Pair(packageName ?: throw IOException("No category/package folders found in this backup."), categories.filter { it in found })
    }
}
