/*
 * Holds a fixed owner and two volatile references that start null.
 */
package unnamed;

public final class ParamsHolder
{
	public final ParamsSource owner;
	public volatile CodecFilterFactory first;
	public volatile FileUtils second;

	public ParamsHolder(ParamsSource owner)
	{
		this.owner = owner;
	}
}
