/*
 * One listed app with its label, package, icon and clone flag; the two records pair an item with
 * the signature it was built under.
 */
package catalog

import android.graphics.drawable.Drawable

/** One app as the screen lists it. */
data class CatalogItem(val label: String, val packageName: String, val icon: Drawable, val cloned: Boolean) {
    companion object {
        fun asCloned(item: CatalogItem) = item.copy(cloned = true)
    }
}

data class CacheRecord(val signature: String, val item: CatalogItem)

data class CatalogEntry(val signature: String, val item: CatalogItem)
