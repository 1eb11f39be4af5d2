/*
 * Immutable value of six settings: whether per-message deflate is on, optional client and server
 * max window bits, the two no-context-takeover flags, and an unknownValues flag. equals, hashCode
 * and toString each cover every field. Two instances with the same values therefore compare equal,
 * hash alike and print alike.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class WebSocketExtensions
{
	public final boolean perMessageDeflate;
	/**
	 * Null when no value is set; equals treats two nulls as equal and hashCode counts null as 0.
	 */
	public final Integer clientMaxWindowBits;
	public final boolean clientNoContextTakeover;
	public final Integer serverMaxWindowBits;
	public final boolean serverNoContextTakeover;
	public final boolean unknownValues;

	public WebSocketExtensions(boolean perMessageDeflate, Integer clientMaxWindowBits, boolean clientNoContextTakeover, Integer serverMaxWindowBits, boolean serverNoContextTakeover, boolean unknownValues)
	{
		this.perMessageDeflate = perMessageDeflate;
		this.clientMaxWindowBits = clientMaxWindowBits;
		this.clientNoContextTakeover = clientNoContextTakeover;
		this.serverMaxWindowBits = serverMaxWindowBits;
		this.serverNoContextTakeover = serverNoContextTakeover;
		this.unknownValues = unknownValues;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (!(obj instanceof WebSocketExtensions))
		{
			return false;
		}
		
		// This check reads the field through a cast that the instanceof test above already made
		// valid.
		if (perMessageDeflate != ((WebSocketExtensions)obj).perMessageDeflate)
		{
			return false;
		}
		
		WebSocketExtensions other = (WebSocketExtensions)obj;

		// Intrinsics.areEqual compares null-safely, so null matches only null and boxed Integers
		// are compared by value, not identity.
		if (!Intrinsics.areEqual(clientMaxWindowBits, other.clientMaxWindowBits))
		{
			return false;
		}
		
		if (clientNoContextTakeover != other.clientNoContextTakeover)
		{
			return false;
		}
		
		if (!Intrinsics.areEqual(serverMaxWindowBits, other.serverMaxWindowBits))
		{
			return false;
		}
		
		if (serverNoContextTakeover != other.serverNoContextTakeover)
		{
			return false;
		}
		
		return unknownValues == other.unknownValues;
	}

	@Override
	public final int hashCode()
	{
		boolean deflate = perMessageDeflate;
		int clientBitsHash = (clientMaxWindowBits == null ? 0 : clientMaxWindowBits.hashCode());
		boolean clientNoTakeover = clientNoContextTakeover;
		int serverBitsHash = (serverMaxWindowBits == null ? 0 : serverMaxWindowBits.hashCode());
		boolean serverNoTakeover = serverNoContextTakeover;
		// Folds the fields in declaration order with multiplier 31, booleans as 1 or 0 and null
		// Integers as 0, wrapping silently on int overflow; for example, only perMessageDeflate
		// true with everything else false or null gives 1 times 31 five times, 28629151.
		return (((((deflate ? 1 : 0) * 31 + clientBitsHash) * 31 + (clientNoTakeover ? 1 : 0)) * 31 + serverBitsHash) * 31 + (serverNoTakeover ? 1 : 0)) * 31 + (unknownValues ? 1 : 0);
	}

	@Override
	public final String toString()
	{
		return "WebSocketExtensions(perMessageDeflate=" + perMessageDeflate + ", clientMaxWindowBits=" + clientMaxWindowBits + ", clientNoContextTakeover=" + clientNoContextTakeover + ", serverMaxWindowBits=" + serverMaxWindowBits + ", serverNoContextTakeover=" + serverNoContextTakeover + ", unknownValues=" + unknownValues + ")";
	}
}
