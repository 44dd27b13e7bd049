// Stand-in for androidx.lifecycle's ViewModel and ViewModelProvider.Factory: only what
// viewmodel.initializer uses.
package androidx.lifecycle

import androidx.lifecycle.viewmodel.CreationExtras

abstract class ViewModel

class ViewModelProvider {
  interface Factory {
    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T
  }
}
