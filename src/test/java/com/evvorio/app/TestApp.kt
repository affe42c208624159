package com.evvorio.app

import com.evvorio.app.data.FakeAndroidKeyStoreRule

/**
 * The app under Robolectric, which has no Android Keystore: the in-memory one goes in before App
 * starts (App.onCreate reads the encrypted token store).
 */
class TestApp : App() {
    override fun onCreate() {
        FakeAndroidKeyStoreRule().before()
        super.onCreate()
    }
}
