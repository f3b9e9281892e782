package com.prirovex.milyoncu.view

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource
import org.robolectric.util.ReflectionHelpers

/**
 * Lifecycle 2.4 keeps the first Application it sees in AndroidViewModelFactory's static instance,
 * while Robolectric gives every test a new one: each test drops the cached factory, so its view
 * models use its own Application (preferences, files) and no state leaks between tests.
 */
class FreshApp : ExternalResource() {
    override fun before() =
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
}
