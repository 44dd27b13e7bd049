/*
 * Collects class-to-initializer pairs in insertion order and builds an
 * InitializerViewModelFactory; if a class is added twice, the later initializer's result is used.
 */
package viewmodel.initializer

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class InitializerFactoryBuilder {
    private val entries = mutableListOf<ViewModelInitializer>()

    fun addInitializer(clazz: KClass<*>, initializer: (CreationExtras) -> Any?) {
        // Stores the Java class because the factory matches it by equality against the requested
        // modelClass.
        entries.add(ViewModelInitializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        return InitializerViewModelFactory(*entries.toTypedArray())
    }
}
