package core

import cameraconfig.OptionsBundle

/** Builds options: its bundle can still be changed. */
interface Observer {
    fun getOptions(): OptionsBundle
}
