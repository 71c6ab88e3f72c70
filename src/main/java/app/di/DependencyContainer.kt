/*
 * Holds the root scope, instance store and logger for one container, loads modules into them and
 * resolves requests through the root scope. Loading flattens the module list, registers the
 * definitions in the store, then attaches the modules to the root scope.
 */
package app.di

import logging.ConsoleLogger
import logging.Logger2
import modules.Module
import modules.ModuleUtils
import qualifier.Qualifier
import registry.InstanceStore
import registry.RootScope
import resolution.InstanceContext
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class DependencyContainer {

    val rootScope = RootScope(this)
    val instanceStore = InstanceStore(this)

    init {
        // Created and discarded right away
        ConcurrentHashMap<Any, Any>()
        HashMap<Any, Any>()
    }

    val logger: Logger2 = ConsoleLogger()

    fun createEagerInstances() {
        logger.info("Create eager instances ...")
        val start = System.nanoTime()
        instanceStore.createEagerInstances()
        // Nanoseconds divided by 1E06 give milliseconds as a Double, e.g. 2,500,000 ns is logged
        // as 2.5 ms.
        val timeInMillis = (System.nanoTime() - start) / 1E06
        logger.info("Created eager instances in $timeInMillis ms")
    }

    fun loadModules(modules: List<Module>, createdAtStart: Boolean) {
        val modules = ModuleUtils.flatten(modules)
        instanceStore.registerDefinitions(modules, createdAtStart)
        rootScope.attachModules(modules)
    }

    fun resolve(qualifier: Qualifier, instanceContext: InstanceContext): Any? {
        return rootScope.getScope().resolve(qualifier, instanceContext, null)
    }

}
