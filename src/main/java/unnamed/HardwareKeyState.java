package unnamed;

import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Hardware key forwarding: values maps Android key codes to the modifier the host's key profile
 * sends them as (KeyMapping), keys holds the mapped key codes now held down.
 */
public final class HardwareKeyState {
    public Map values = kotlin.collections.MapsKt.emptyMap();
    public final LinkedHashSet keys = new LinkedHashSet();
}
