/*
 * A node registered on a coroutine job that removes itself when disposed. The job's state is
 * either a lone node, an Incomplete value holding a list, or something else once finished. dispose
 * swaps a lone node for the shared empty state with a compare-and-swap. When the state holds a
 * list, it instead marks this node's next link as removed. The job field must be set before
 * dispose or toString run, since getJob throws when it is unset.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class JobNode extends NodeBase implements Disposable, Incomplete
{
	@Override
	public final boolean isActive()
	{
		return true;
	}

	@Override
	public final ChildList getList()
	{
		return null;
	}

	@Override
	public final void dispose()
	{
		CoroutineJob job = getJob();
		while (true)
		{
			Object state = job.getState();
			if (state instanceof JobNode)
			{
				// Another node now owns the state, so this node is no longer registered directly.
				if (state != this)
				{
					return;
				}

				EmptyState emptyState = ResultUtils.EMPTY_STATE;
				// A failed swap means the state changed between the read and the swap, so the loop
				// reads it again.
				if (UnsafeAccess.UNSAFE.compareAndSwapObject(job, CoroutineJob.STATE_OFFSET, state, emptyState))
				{
					return;
				}
			}
			else if (!(state instanceof Incomplete) || ((Incomplete)state).getList() == null)
			{
				// A finished job, or an incomplete state without a list, leaves nothing to unlink
				// from.
				return;
			}
			else
			{
				break;
			}
		}

		// unlink this node from the job's list
		while (true)
		{
			Object next = getNext();
			if (next instanceof RemovedItem)
			{
				return;
			}

			// A node whose next is itself is not linked into any list.
			if (next == this)
			{
				return;
			}

			NodeBase nodeBase = (NodeBase)next;
			Unsafe unsafe = UnsafeAccess.UNSAFE;

			long offset = NodeBase.REMOVED_OFFSET;
			RemovedItem removedItem = (RemovedItem)unsafe.getObjectVolatile(nodeBase, offset);
			if (removedItem == null)
			{
				removedItem = new RemovedItem(nodeBase);
				unsafe.putObjectVolatile(nodeBase, offset, removedItem);
			}

			do
			{
				unsafe = UnsafeAccess.UNSAFE;
				offset = NodeBase.NEXT_OFFSET;
				// Replacing next with the RemovedItem marker is what takes this node out; if next
				// changed instead, the do loop ends and the outer loop rereads it.
				if (unsafe.compareAndSwapObject(this, offset, next, removedItem))
				{
					nodeBase.remove();
					return;
				}
			}
			while (unsafe.getObjectVolatile(this, offset) == next);
		}
	}

	public final CoroutineJob getJob()
	{
		CoroutineJob job = this.job;
		if (job == null)
		{
			Intrinsics.throwUninitializedPropertyAccessException("job");
			throw null;
		}
		return job;
	}

	public CoroutineJob job;

	public boolean isRemovable()
	{
		return true;
	}

	public abstract void onCancelled(Throwable ex);

	@Override
	public final String toString()
	{
		return getClass().getSimpleName() + '@' + CompatUtils.hexIdentityHash(this) + "[job@" + CompatUtils.hexIdentityHash((CoroutineJob)getJob()) + ']';
	}
}
