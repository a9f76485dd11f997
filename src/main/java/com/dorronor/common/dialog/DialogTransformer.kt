/*
 * Wraps a request Flowable so the progress dialog appears on subscribe. The dialog is dismissed
 * when the stream completes, errors or is cancelled, and both calls run on the main thread.
 */
package com.dorronor.common.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorronor.common.utils.ProgressDialogUtil
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher

/** Shows the progress dialog while the request runs (when show is set and there is a context). */
class DialogTransformer<T>(private val context: Context?, private val show: Boolean) : FlowableTransformer<T, T> {

    override fun apply(upstream: Flowable<T>): Publisher<T> {
        if (context == null || !show) return upstream
        return upstream.doOnSubscribe { onMain { ProgressDialogUtil.showProgressDialog(context) } }
            .doFinally { onMain { ProgressDialogUtil.dismiss(context) } }
    }

    private fun onMain(action: () -> Unit) {
        // Runs at once when already on the main thread; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }
}
