package com.renrilin.advantage.data

class SnapshotIdComparator : Comparator<String?> {
    /*
     * This provides for a sorting comparison of the snapshot Ids.
     * Equal ids give 0, a first id with a greater number gives 1, anything
     * else (including null or non-numeric ids) gives -1.
     */
    override fun compare(first: String?, second: String?): Int {
        val result = -1
        if (first != null && second != null) {
            // Identical strings give 0 before any number parsing.
            if (first == second) return 0
            try {
                if (retrieveSnapshotNumberFromId(first).toInt() >
                    retrieveSnapshotNumberFromId(second).toInt()
                )
                    return 1
            } catch (_: NumberFormatException) {
            }
        }
        return result
    }

    private fun retrieveSnapshotNumberFromId(snapshotId: String): String {
        // Removes every "p", not just a leading one. For example, "p12" and "p9" compare as 12 and
        // 9, giving 1.
        return snapshotId.replace("p", "")
    }
}
