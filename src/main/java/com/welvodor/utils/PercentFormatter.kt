package com.welvodor.utils

class PercentFormatter: t8.g_2() {

    /**
     * toInt() truncates toward zero, so 99.9 shows as "99%".
     */
    override fun d(value: Float): String {
        return "${value.toInt()}%"
    }
}
