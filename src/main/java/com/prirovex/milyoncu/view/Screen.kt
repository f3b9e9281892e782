package com.prirovex.milyoncu.view

/** The screen shown in the activity's container. */
enum class Screen {
    MAIN, GAME
}
