/*
 * Adapts platform window insets for newer platforms by converting the system gesture, mandatory
 * gesture and tappable element insets into EdgeInsets. Each conversion happens lazily on first
 * request and is then cached. inset builds a separate compat object rather than altering this one,
 * so the caches stay valid for this instance.
 */
package unnamed;

import android.view.WindowInsets;

public class InsetsImplApi29 extends InsetsImplBase
{
	public EdgeInsets systemGestureInsetsCache;
	public EdgeInsets mandatorySystemGestureInsetsCache;
	public EdgeInsets tappableElementInsetsCache;

	public InsetsImplApi29(WindowInsetsCompat2 insetsCompat, WindowInsets windowInsets)
	{
		super(insetsCompat, windowInsets);
		// A null cache means the value has not been read yet; once filled it is never cleared or
		// recomputed.
		this.systemGestureInsetsCache = null;
		this.mandatorySystemGestureInsetsCache = null;
		this.tappableElementInsetsCache = null;
	}

	@Override
	public EdgeInsets getMandatorySystemGestureInsets()
	{
		// Only the first call converts the platform value; later calls return the same EdgeInsets
		// object.
		if (this.mandatorySystemGestureInsetsCache == null)
		{
			this.mandatorySystemGestureInsetsCache = EdgeInsets.fromInsets(this.platformInsets.getMandatorySystemGestureInsets());
		}
		return this.mandatorySystemGestureInsetsCache;
	}

	@Override
	public EdgeInsets getSystemGestureInsets()
	{
		if (this.systemGestureInsetsCache == null)
		{
			this.systemGestureInsetsCache = EdgeInsets.fromInsets(this.platformInsets.getSystemGestureInsets());
		}
		return this.systemGestureInsetsCache;
	}

	@Override
	public EdgeInsets getTappableElementInsets()
	{
		if (this.tappableElementInsetsCache == null)
		{
			this.tappableElementInsetsCache = EdgeInsets.fromInsets(this.platformInsets.getTappableElementInsets());
		}
		return this.tappableElementInsetsCache;
	}

	@Override
	public void setStableInsets(EdgeInsets edgeInsets)
	{
		
	}
	
	@Override
	public WindowInsetsCompat2 inset(int i, int i2, int i3, int i4)
	{
		// The platform insets are shrunk by the four amounts and wrapped in a fresh compat object;
		// this instance and its caches are left untouched.
		return WindowInsetsCompat2.obtainWindowInsets(this.platformInsets.inset(i, i2, i3, i4), null);
	}
}
