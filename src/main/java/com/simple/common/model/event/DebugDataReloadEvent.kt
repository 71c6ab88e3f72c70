package com.simple.common.model.event

/**
 * Posted by the debug catalogue screens after they change the asset database, so every debug list
 * reloads its rows.
 */
class DebugDataReloadEvent
