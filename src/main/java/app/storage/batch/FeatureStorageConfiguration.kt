/*
 * Holds the limits for batched event storage. DEFAULT allows 500 items per batch, 524,288 per
 * item, 4,194,304 per batch and an old-batch threshold of 64,800,000.
 */
package app.storage.batch

/**
 * 特性存储配置类
 */
data class FeatureStorageConfiguration(
    // 单条事件的最大大小
    val maxItemSize: Long,
    val maxItemsPerBatch: Int,
    val maxBatchSize: Long,
    val oldBatchThreshold: Long
) {
    companion object {
        @JvmStatic
        val DEFAULT = FeatureStorageConfiguration(
            maxItemSize = 512L * 1024L,
            maxItemsPerBatch = 500,
            maxBatchSize = 4 * 1024L * 1024L,
            oldBatchThreshold = 18 * 3600 * 1000L
        )
    }
}
