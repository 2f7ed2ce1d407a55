/*
 * Copies the application context into a lateinit companion field during onCreate. Reading
 * MyApplication.context before that throws UninitializedPropertyAccessException.
 */
package com.melnovo.random_seat

import android.app.Application
import android.content.Context

/**
 * The Application the manifest names. Its context is kept for code that has no activity at hand,
 * such as the preference helpers and the feedback toasts.
 */
class MyApplication : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
