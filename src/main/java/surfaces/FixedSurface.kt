package surfaces

import android.util.Size
import android.view.Surface
import core.ManagedSurface

/** A surface known from the start, with its size and format. */
class FixedSurface(val surface: Surface, val size: Size, val format: Int) : ManagedSurface()
