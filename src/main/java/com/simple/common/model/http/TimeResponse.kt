/*
 * Response body holding a single timestamp value.
 */
package com.simple.common.model.http

class TimeResponse(var timestamp: Long)
