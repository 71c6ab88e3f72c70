/*
 * Generic response envelope holding a payload and a status; a call counts as successful when the
 * status code is in 200..299.
 */
package com.simple.common.model.http

class BaseResponse<T>{
    var data: T? = null
    var status: Status? = null

    val isSuccess: Boolean
        get() = status!!.code in 200..299

    class Status {
        var code: Int = 0
        var message: String? = null
    }
}
