package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * kind 값에 따라 세 가지 작업 중 하나를 실행하는 코루틴 잡.
 * 0, 1 은 IO 디스패처에서 AppUpdateFetcher 를, 그 외는 새 코루틴 스코프 안에서 PairedLoadTask 를 실행한다.
 */
class DispatchJob(private val kind: Byte) {

    /** 선택된 작업을 실행하고 그 결과를 돌려준다. */
    @Suppress("UNCHECKED_CAST")
    suspend fun run(): Any? {
        // Kinds 0 and 1 run the same fetcher but pass kind through. Every other byte value,
        // negatives included, runs PairedLoadTask (kinds 0 and 1 at once).
        return when (kind) {
            (0).toByte() -> {
                withContext(Dispatchers.IO, AppUpdateFetcher(null, kind) as suspend CoroutineScope.() -> Any?)
            }
            (1).toByte() -> {
                withContext(Dispatchers.IO, AppUpdateFetcher(null, kind) as suspend CoroutineScope.() -> Any?)
            }
            else -> {
                val restart = PairedLoadTask()
                coroutineScope { restart(this) }
            }
        }
    }
}
