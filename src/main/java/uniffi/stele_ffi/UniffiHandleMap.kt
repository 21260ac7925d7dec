/*
 * Stores objects under Long handles so only numbers need to be passed around; get looks a handle
 * up, and remove takes its object out, and both throw InternalException for an unknown handle.
 */
package uniffi.stele_ffi

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

// A handle map where we the keys are opaque
public class UniffiHandleMap<T: Any> {
    private val map = ConcurrentHashMap<Long, T>()
    private val counter = AtomicLong(0)

    val size: Int
        get() = map.size

    fun insert(obj: T): Long {
        // The first handle is 0 and each insert takes the next counter value, so a removed handle
        // is not handed out again.
        val handle = counter.getAndAdd(1)
        map[handle] = obj
        return handle
    }


    fun get(handle: Long) : T {
        return map[handle] ?: throw InternalException("UniffiHandleMap.get: Invalid handle")
    }

    fun remove(handle: Long): T {
        return map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")
    }
}
