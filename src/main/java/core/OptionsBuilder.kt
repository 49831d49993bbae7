package core

import cameraconfig.OptionsBundle

/** Builds options: its bundle can still be changed. */
interface OptionsBuilder {
    fun getOptions(): OptionsBundle
}
