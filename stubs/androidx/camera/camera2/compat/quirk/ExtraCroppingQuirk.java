// Stands in for CameraX camera2's ExtraCroppingQuirk (Google Maven only): the marker of devices
// that crop extra, with its table `a` of upper-case Samsung models and the API levels affected.
package androidx.camera.camera2.compat.quirk;

import android.util.Range;
import java.util.LinkedHashMap;

public class ExtraCroppingQuirk {
    // A null range means every API level. The entries are placeholders, not a real device list.
    public static final LinkedHashMap<String, Range<Integer>> a = new LinkedHashMap<>();

    static {
        a.put("SM-A146B", new Range<>(33, 34));
        a.put("SM-M336B", new Range<>(31, 33));
        a.put("SM-T225", null);
    }
}
