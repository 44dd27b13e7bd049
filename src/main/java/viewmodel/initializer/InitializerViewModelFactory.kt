package viewmodel.initializer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * A simple [ViewModelProvider.Factory] that delegates view model creation
 * to provided [ViewModelInitializer]s.
 *
 * This factory is typically built via [InitializerFactoryBuilder] and allows
 * creating view models with custom initialization logic based on their class.
 *
 * Example usage:
 *
 * ```
 * val builder = InitializerFactoryBuilder()
 * builder.addInitializer(MyViewModel::class) { extras ->
 *     MyViewModel(extras)
 * }
 * val factory = builder.build()
 *
 * val viewModel: MyViewModel = viewModel(factory = factory)
 * ```
 *
 * @param initializers A vararg list of [ViewModelInitializer] objects,
 *        each specifying a target view model class and a function to create an instance.
 */
class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer
) : ViewModelProvider.Factory {

    /**
     * Creates a new instance of the given [modelClass].
     *
     * Iterates over the provided [initializers] to find a matching initializer
     * for the specified [modelClass]. If a match is found, the initializer's
     * [ViewModelInitializer.initializer] function is called with the given [extras]
     * to produce the view model instance.
     *
     * @param modelClass The class of the view model to be created.
     * @param extras Additional creation extras including [CreationExtras.Key] values,
     *               that can be used to inject dependencies or arguments.
     *
     * @return A new view model instance of type [T].
     *
     * @throws IllegalArgumentException If no matching initializer is found for [modelClass].
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Matching is by exact Class equality, so a subclass or superclass registration never
        // matches. If several entries match, the loop does not stop and the last one wins.
        var viewModel: ViewModel? = null
        initializers.forEach { initializer ->
            if (initializer.clazz == modelClass) {
                // A null or non-ViewModel result sets viewModel back to null, which ends in the
                // requireNotNull failure below when it is the last match.
                viewModel = initializer.initializer(extras) as? ViewModel
            }
        }
        // The cast to T is unchecked. An initializer returning a different ViewModel type fails
        // only where the caller uses the result.
        return requireNotNull(viewModel) {
            "No initializer set for given class ${modelClass.name}"
        } as T
    }
}
