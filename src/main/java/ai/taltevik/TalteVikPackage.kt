package ai.taltevik

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * The package a React Native app adds to load the [TalteVikPlayer] module.
 */
class TalteVikPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(TalteVikPlayer(reactContext))
}
