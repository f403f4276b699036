/*
 * Mutable holder of integer monitoring parameters whose properties anyone can read but that change
 * only through the grouped setters below. Every value starts at 0 except timeout, which starts at
 * 3600000 and has no setter, so it keeps that value.
 */
package app.session2

class MonitoringSettings {

    var type: Int = 0
        private set

    var mode: Int = 0
        private set

    var level: Int = 0
        private set

    var delay: Int = 0
        private set

    var pageSize: Int = 0
        private set

    var pageCount: Int = 0
        private set

    var pageIndex: Int = 0
        private set

    var offset: Int = 0
        private set

    var limit: Int = 0
        private set

    var timeout: Int = 3600000
        private set

    private var retryCount: Int = 0

    fun setLimit(limit: Int) {
        this.limit = limit
    }

    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    fun setPage(pageSize: Int, pageCount: Int, pageIndex: Int) {
        this.pageSize = pageSize
        this.pageCount = pageCount
        this.pageIndex = pageIndex
    }

    /**
     * Writes the three page fields through setPage and then sets offset; calling setPage alone
     * leaves offset at its previous value.
     */
    fun setPageWithOffset(pageSize: Int, pageCount: Int, pageIndex: Int, offset: Int) {
        setPage(pageSize, pageCount, pageIndex)
        this.offset = offset
    }

    fun setBaseConfig(type: Int, mode: Int, level: Int) {
        this.type = type
        this.mode = mode
        this.level = level
    }

    fun setFullConfig(type: Int, mode: Int, level: Int, delay: Int) {
        setBaseConfig(type, mode, level)
        this.delay = delay
    }
}
