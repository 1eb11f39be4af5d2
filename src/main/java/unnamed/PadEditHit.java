/*
 * Immutable value that pairs a key target with a pad part, with equality over both fields.
 */
package unnamed;

public final class PadEditHit
{
  public final KeyTarget button;
  public final PadPart part;

  public PadEditHit(KeyTarget button, PadPart part)
  {
    this.button = button;
    this.part = part;
  }

  public final boolean equals(Object other)
  {
    if (this != other)
    {
      if ((other instanceof PadEditHit))
      {
        PadEditHit hit = (PadEditHit)other;
        if ((this.button.equals(hit.button)) && (this.part == hit.part))
          return true;
      }
      return false;
    }
    return true;
  }

  public final int hashCode()
  {
    // Both fields must be non-null here; the 31 multiplier mixes the button's hash with the
    // part's.
    return 31 * this.button.hashCode() + this.part.hashCode();
  }

  public final String toString()
  {
    return "PadEditHit(button=" + this.button + ", part=" + this.part + ")";
  }
}
