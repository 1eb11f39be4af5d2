/*
 * Final subclass that adds Java serialization to SerializableBase without new members.
 */
package unnamed;

import java.io.Serializable;

@SuppressWarnings("unused")
public final class SerializableWrapper extends SerializableBase implements Serializable {
}
