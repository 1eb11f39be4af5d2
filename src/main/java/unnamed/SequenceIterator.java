/*
 * Iterates values produced by a suspended step that is resumed on demand. state records progress.
 * 0 means nothing is ready. 1 means items are being read from iterator. 2 means iterator has an
 * item ready. 3 means value holds one item. 4 means done. 5 is set while the step is running.
 * hasNext resumes nextStep whenever nothing is ready, then checks the new state. resumeWith marks
 * the sequence done.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SequenceIterator implements Iterator, Resumable {
    public byte state;
    public Object value;
    public Iterator iterator;
    public Resumable nextStep;

    /**
     * State 4 gives NoSuchElementException. State 5 reports a failure. Any other value is reported
     * as unexpected.
     */
    public final RuntimeException stateError() {
        byte b = this.state;
        if (b != 4) {
            if (b == 5) {
                return new IllegalStateException("Iterator has failed.");
            }
            return new IllegalStateException("Unexpected state of the iterator: " + ((int) this.state));
        }
        return new NoSuchElementException();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        while (true) {
            byte b = this.state;
            // States 0 and 1 with an exhausted iterator both fall to the resume below. The loop
            // repeats until the step leaves a state that answers.
            if (b != 0) {
                if (b != 1) {
                    if (b != 2 && b != 3) {
                        if (b == 4) {
                            return false;
                        }
                        throw stateError();
                    }
                    return true;
                } else if (this.iterator.hasNext()) {
                    this.state = (byte) 2;
                    return true;
                } else {
                    this.iterator = null;
                }
            }
            // The state is set to 5 before resuming. If the step returns without setting another
            // state, the next loop pass throws "Iterator has failed."
            this.state = (byte) 5;
            Resumable continuation = this.nextStep;
            // getClass throws NullPointerException when no step is pending. The field is cleared
            // before resuming, so a step can only be run once.
            continuation.getClass();
            this.nextStep = null;
            continuation.resumeWith(UnitValue.INSTANCE);
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        byte b = this.state;
        // From state 0 or 1, next first calls hasNext and then recurses, which lands in state 2 or
        // 3. If nothing remains, it throws NoSuchElementException.
        if (b != 0 && b != 1) {
            if (b != 2) {
                if (b == 3) {
                    this.state = (byte) 0;
                    Object obj = this.value;
                    // The single value is dropped after it is handed out, so the iterator does not
                    // keep it alive.
                    this.value = null;
                    return obj;
                }
                throw stateError();
            }
            this.state = (byte) 1;
            return this.iterator.next();
        } else if (hasNext()) {
            return next();
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final ExecutionContext getContext() {
        return EmptyContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object obj) {
        // A failure result is rethrown to whoever resumed the step. Only a success marks the
        // sequence done.
        ResultUtils.throwOnFailure(obj);
        this.state = (byte) 4;
    }
}
