/*
 * Holds the capture node's input surfaces, capture callbacks and output formats as public fields.
 * The constructor sets only outputFormats; the surfaces and callbacks stay null until they are
 * assigned.
 */
package capture;

import android.util.Size;
import completers.HandlerSlot;
import core.CaptureCallback;
import java.util.List;
import surfaces.FixedSurface;

/** The capture node's input edge: its surfaces, capture callbacks and output formats. */
public class CaptureState {
    public final List<Integer> outputFormats;
    public FixedSurface surface;
    public FixedSurface secondarySurface;
    public FixedSurface postviewSurface;
    public CaptureCallback cameraCaptureCallback;
    public CaptureCallback secondaryCaptureCallback;

    public CaptureState(Size size, int inputFormat, List<Integer> outputFormats, boolean wrapped,
            HandlerSlot requestSlot, HandlerSlot postviewSlot) {
        // The list is kept as given, not copied.
        this.outputFormats = outputFormats;
    }
}
