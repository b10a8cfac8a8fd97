package catalog

/** Kind 3 orders the clones, kind 4 the other apps: by label, then by package. */
class ItemComparator(private val kind: Int) : Comparator<CatalogItem> {
    override fun compare(a: CatalogItem, b: CatalogItem): Int =
        String.CASE_INSENSITIVE_ORDER.compare(a.label, b.label).takeIf { it != 0 }
            ?: a.packageName.compareTo(b.packageName)
}
