package com.dorvono.lightengine

import android.content.Context
import java.io.File

/** The private folder of one clone: its APK snapshots, its config and its data. */
class LightVirtualContainer(context: Context, packageName: String) {
    private val root = File(File(context.filesDir, "lightengine/containers"), packageName)

    val apkFile: File get() = File(root, "base.apk")
    val configFile: File get() = File(root, "container.conf")

    fun initialize() {
        root.mkdirs()
    }

    fun rootForInternalUse(): File = root

    /** The guest's data, a folder for each category: internal, external, obb and media. */
    fun dataDirs(): List<File> = listOf("internal", "external", "obb", "media").map { File(root, it) }

    /** base.apk first, then its split_N.apk snapshots in order. */
    fun allApkFiles(): List<File> = listOf(apkFile) + (root.listFiles().orEmpty()
        .mapNotNull { file -> Regex("split_(\\d+)\\.apk").matchEntire(file.name)?.let { it.groupValues[1].toInt() to file } }
        .sortedBy { it.first }
        .map { it.second })

    fun removeAll() {
        check(!root.exists() || root.deleteRecursively()) { "Could not remove ${root.absolutePath}" }
    }
}
