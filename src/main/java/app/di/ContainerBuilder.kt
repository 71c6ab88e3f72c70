/*
 * Loads modules into a DependencyContainer it owns and returns itself for chaining; eager
 * instances are created only when createEagerInstances is called afterwards. When INFO logging is
 * on, loading is timed and the definition count is logged.
 */
package app.di

import logging.Level
import modules.Module

class ContainerBuilder {

    val container = DependencyContainer()

    private var eagerInit = true

    fun createEagerInstances() {
        container.createEagerInstances()
    }

    fun withModules(modules: Module): ContainerBuilder {
        val tempModules = listOf(modules)

        container.logger.run {
            if (isEnabled(Level.INFO)) {
                val start = System.nanoTime()
                container.loadModules(tempModules, eagerInit)
                val timeInMillis = (System.nanoTime() - start) / 1E06
                val instancesCount = container.instanceStore.count()
                printLog(Level.INFO, "Started $instancesCount definitions in $timeInMillis ms")
            } else {
                container.loadModules(tempModules, eagerInit)
            }
        }
        return this
    }

}
