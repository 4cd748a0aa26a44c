package com.payment.paymentsdk.helper.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payment.paymentsdk.helper.livedata.EventLiveData
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Provides the ViewModel with access to common LiveData instances and device information.
 */
open class BaseViewModel: ViewModel() {

    /**
     * Stays null until the owner assigns it. Subclasses pass it on as is, for example into the
     * Google Pay request builder.
     */
    var deviceInfo: PtDeviceInfo? = null
    /**
     * Status LiveData -- true while a request is in progress
     */
    val statusLiveData = MutableLiveData<Boolean?>()

    /**
     * Announces a lost connection: the screens that observe it end the payment with the network
     * error.
     */
    val successEvent = EventLiveData<Boolean>()

    /**
     * Use this event to announce processing error
     */
    val errorEvent = EventLiveData<Boolean>()

    /**
     * Use this event to announce processing has been cancelled by the user
     */
    private val cancelEvent = EventLiveData<Boolean>()

    /**
     * Use this event to announce that something needs to be redirected
     */
     var redirectEvent = EventLiveData<ErrorResponseBody>()
        /**
         * Only this class can swap the instance, so observers attached to an earlier instance stop
         * receiving events after a swap.
         */
        private set

    private var finishEvent = EventLiveData<Boolean>()

    private var pendingEvent = EventLiveData<Boolean>()

    /**
     * Executor instance
     */
    private var executor: Executor = Executors.newFixedThreadPool(5)

}
