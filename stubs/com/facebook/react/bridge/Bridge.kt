// Stand-in for React Native's bridge, the host program that loads this module: only the members
// that the module calls. The host (or a test playing it) drives the lifecycle and reads the events
// that reached the JS side.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule

interface LifecycleEventListener {
  fun onHostResume()
  fun onHostPause()
  fun onHostDestroy()
}

interface NativeModule {
  fun getName(): String
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, message: String)
}

class WritableMap : LinkedHashMap<String, Any?>() {
  fun putString(key: String, value: String?) { put(key, value) }
  fun putInt(key: String, value: Int) { put(key, value) }
  fun putBoolean(key: String, value: Boolean) { put(key, value) }
}

object Arguments {
  fun createMap() = WritableMap()
}

class ReactApplicationContext(context: Context) : ContextWrapper(context.applicationContext) {
  private val listeners = mutableListOf<LifecycleEventListener>()

  /** Each event emitted to the JS side, as its name and map, in order. */
  val jsEvents = mutableListOf<Pair<String, Any?>>()

  private val emitter = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
    override fun emit(eventName: String, data: Any?) { jsEvents += eventName to data }
  }

  fun addLifecycleEventListener(listener: LifecycleEventListener) { listeners += listener }

  fun onHostResume() = listeners.forEach { it.onHostResume() }

  fun onHostPause() = listeners.forEach { it.onHostPause() }

  fun onHostDestroy() = listeners.forEach { it.onHostDestroy() }

  fun <T> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(emitter)
}
