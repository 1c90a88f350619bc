/*
 * Keeps the ids chosen for one ressort. Each add or remove builds a new list rather than changing
 * the old one, and every removed id is also recorded in removedValues until
 * removeFromRemovedValues drops it.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

class UserRessortSelectionData(var ressortId: String?, values: List<String>) {

    var meta: Any? = null
    var name: String? = null

    var values = values
    var removedValues = mutableListOf<String>()

    /**
     * Joins the ids with commas, so [a, b, c] gives "a,b,c", and returns a single id unchanged. It
     * needs at least one value, because an empty list reaches values[0].
     */
    val value: String
        get() {
            return if (values.size > 1) {
                var value = StringBuilder()
                for (ressortId in values) {
                    value.append(ressortId)
                    value.append(",")
                }
                value = StringBuilder(value.toString())
                if (value.isNotEmpty() && value[value.length - 1].toString() == ",") {
                    value.deleteCharAt(value.length - 1)
                }
                value.toString()
            } else values[0]
        }

    val valueCount: Int
        get() = values.size

    fun addValue(ressortId: String) {
        val newValues = values.toMutableList()
        newValues.add(ressortId)
        values = newValues
    }

    /**
     * The id goes into removedValues even when it was not in values.
     */
    fun removeValue(ressortId: String) {
        val newValues = values.toMutableList()
        newValues.remove(ressortId)
        removedValues.add(ressortId)
        values = newValues
    }

    fun includesValue(id: String): Boolean {
        return values.contains(id)
    }

    fun removeFromRemovedValues(id: String) {
        removedValues.remove(id)
    }

    fun clearValues() {
        values = mutableListOf()
    }

}
