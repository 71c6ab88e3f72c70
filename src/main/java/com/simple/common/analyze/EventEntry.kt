/*
 * Holds an analytics event name and its parameters while queued.
 */
package com.simple.common.analyze

import android.os.Bundle

class EventEntry(var eventName: String, var params: Bundle)
