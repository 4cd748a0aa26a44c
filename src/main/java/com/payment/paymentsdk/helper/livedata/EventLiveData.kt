/*
 * Makes LiveData one-shot: every observer is wrapped behind one shared pending flag, which
 * setValue raises and the first delivery clears.
 */
package com.payment.paymentsdk.helper.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** LiveData for one-off events: each value set is delivered once, not again to a new observer. */
class EventLiveData<T> : MutableLiveData<T>() {
    /**
     * There is one flag for all observers, so when several observe, only the first to run gets
     * each value.
     */
    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) {
            // A value set before any observer attaches stays pending, so the first observer to
            // arrive still receives it.
            if (pending) {
                pending = false
                observer.onChanged(it)
            }
        }
    }

    override fun setValue(value: T?) {
        pending = true
        super.setValue(value)
    }
}
