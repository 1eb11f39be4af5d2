/*
 * A task that resets one HTTP/2 stream on its connection. Both constructors record a kind, 0 or 1,
 * and ignore their list and flag arguments. cancel runs the same steps for either kind: it writes
 * RST_STREAM for the stream id with code 9 through the connection's writer. It then removes the
 * stream id from the connection's stream map while holding the connection's monitor.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public final class ResetStreamTask extends AbstractStreamTask
{
	public ResetStreamTask(String string, Connection connection, int streamId, List list, final boolean flag)
	{
		super(string, true);
		this.kind = 0;
		this.connection = connection;
		this.streamId = streamId;
	}

	public ResetStreamTask(String string, Connection connection, int streamId, List list)
	{
		super(string, true);
		this.kind = 1;
		this.connection = connection;
		this.streamId = streamId;
	}

	@Override
	public final long cancel()
	{
		byte kind = this.kind;
		switch (kind)
		{
			case 0:
			{
				this.connection.lock.getClass();
				try
				{
					Http2Writer http2Writer = this.connection.writer;
					http2Writer.rstStream(this.streamId, 9);

					Connection stream = this.connection;
					synchronized (stream)
					{
						// An IOException from the write skips this removal, since the catch is
						// outside it.
						this.connection.streams.remove(this.streamId);
					}
				}
				catch (IOException ex)
				{

				}
				break;
			}

			default:
			{
				this.connection.lock.getClass();
				try
				{
					Http2Writer http2Writer = this.connection.writer;
					http2Writer.rstStream(this.streamId, 9);

					Connection stream = this.connection;
					synchronized (stream)
					{
						this.connection.streams.remove(this.streamId);
					}
				}
				catch (IOException ex)
				{

				}
			}
			
		}	
		// Every path returns -1.
		return -1L;
	}

	public final byte kind;

	public final Connection connection;

	public final int streamId;
}
