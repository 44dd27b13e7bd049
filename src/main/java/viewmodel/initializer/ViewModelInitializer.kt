package viewmodel.initializer

import androidx.lifecycle.viewmodel.CreationExtras

/**
 * A data holder for associating a view model class with a function
 * that initializes it using [CreationExtras].
 *
 * This is used primarily with [InitializerViewModelFactory] to create
 * view model instances in a type-safe and context-dependent way.
 *
 * Example usage:
 * ```
 * val initializer = ViewModelInitializer(
 *     clazz = MyViewModel::class.java,
 *     initializer = { extras -> MyViewModel(extras[MyKey]) }
 * )
 * ```
 *
 * @property clazz The class of the view model to initialize.
 * @property initializer A function that takes [CreationExtras] and
 * returns a new view model instance.
 */
class ViewModelInitializer(val clazz: Class<*>, val initializer: (CreationExtras) -> Any?)
