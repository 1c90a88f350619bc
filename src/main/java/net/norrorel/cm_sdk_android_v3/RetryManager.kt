package net.norrorel.cm_sdk_android_v3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Gives up after maxRetryCount failed attempts; with the defaults the waits are 2000, 4000 and
 * 8000 ms.
 */
class RetryManager(
    private val maxRetryCount: Int = 3,
    private val baseDelay: Long = 2000L, // Base delay in milliseconds
    private val retryable: WebViewManager,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) {

    private var retryCount = 0

    /**
     * Starts a retry, using exponential backoff for the delay.
     */
    fun retry(completion: (Boolean) -> Unit) {
        // The limit is checked before incrementing, so completion(false) fires right away and
        // nothing is scheduled.
        if (!canRetry()) {
            println("Max retry count reached.")
            completion(false)
            return
        }

        // The count only drops back on success or reset(), so failures add up across calls.
        retryCount++

        // Exponential backoff: delay increases with each retry
        val delay = baseDelay * (1 shl (retryCount - 1)) // Exponential backoff (2^(retryCount - 1))

        // The wait runs in coroutineScope, so retry() returns before performRetry is reached.
        coroutineScope.launch {
            delay(delay) // Apply backoff delay in milliseconds
            retryable.performRetry { success ->
                if (success) {
                    reset()  // Reset retry count on success
                }
                completion(success)
            }
        }
    }

    /**
     * Determines if a retry can proceed based on the current retry count.
     */
    private fun canRetry(): Boolean {
        return retryCount < maxRetryCount
    }

    /**
     * Resets the retry counter to zero.
     */
    fun reset() {
        retryCount = 0
    }
}
