/*
 * A value type for one white-list entry, compared and hashed on icon, name and package, so two
 * separately built entries for the same app are equal.
 */
package com.multi.space.model

class WhiteListItem(
    val icon: String?,
    val name: String,
    val packageName: String
) {

    /**
     * All three fields must match. A null icon equals only another null icon.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is WhiteListItem) {
            if (icon != other.icon) return false
            if (name != other.name) return false
            if (packageName != other.packageName) return false
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // A null icon hashes as 0, which keeps this consistent with equals.
        var result = icon?.hashCode() ?: 0
        // Multiplying by 31 before each field makes the hash depend on field order, not only on
        // the set of values.
        result = 31 * result + name.hashCode()
        result = 31 * result + packageName.hashCode()
        return result
    }

    override fun toString(): String {
        return "WhiteListItem(icon=$icon, name=$name, packageName=$packageName)"
    }
}
