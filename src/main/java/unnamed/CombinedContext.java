/*
 * Immutable coroutine context built as a chain that grows to the left: each node adds one element
 * to a left context, and the deepest left is a single element. Lookup, removal and equality walk
 * the chain from the newest element towards the oldest, while fold visits the oldest first. Every
 * node holds at least two elements, so removing one from a two-element chain collapses it back to
 * a bare element rather than a node.
 */
package unnamed;

import java.io.Serializable;

public final class CombinedContext implements CoroutineContext, Serializable {
    public final CoroutineContext left;
    public final Element element;

    public CombinedContext(Element element, CoroutineContext coroutineContext) {
        this.left = coroutineContext;
        this.element = element;
    }

    /**
     * Two chains are equal when they have the same length and each element of this chain is found
     * under its key in the other. For example, C+B+A is a node over a node over A, so both counts
     * end at 3.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CombinedContext)) {
            return false;
        }
        CombinedContext current = this;
        CombinedContext otherContext = (CombinedContext) other;
        // a combined context always holds at least two elements
        int otherSize = 2;
        CombinedContext node = otherContext;
        while (true) {
            CoroutineContext next = node.left;
            node = null;
            if (next instanceof CombinedContext) {
                node = (CombinedContext) next;
            }
            if (node == null) {
                break;
            }
            otherSize++;
        }
        int thisSize = 2;
        node = this;
        while (true) {
            CoroutineContext next = node.left;
            node = null;
            if (next instanceof CombinedContext) {
                node = (CombinedContext) next;
            }
            if (node == null) {
                break;
            }
            thisSize++;
        }
        if (otherSize != thisSize) {
            return false;
        }
        // The length check matters here: without it, a longer other chain that merely contains all
        // of this chain's elements would also pass.
        for (;;) {
            if (!RuntimeHelpers.areEqual(otherContext.get(current.element.getKey()), current.element)) {
                return false;
            }
            CoroutineContext next = current.left;
            if (!(next instanceof CombinedContext)) {
                // The innermost left of a chain is always a single element, so this cast ends the
                // walk.
                Element last = (Element) next;
                return RuntimeHelpers.areEqual(otherContext.get(last.getKey()), last);
            }
            current = (CombinedContext) next;
        }
    }

    @Override
    public final int hashCode() {
        // The sum only combines this node with its left context's hash.
        return this.element.hashCode() + this.left.hashCode();
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // The left context is folded first, so the operation sees the oldest element first and
        // this node's element last.
        return operation.invoke(this.left.fold(initial, operation), this.element);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        // Adding the empty context returns this node unchanged; otherwise the added context is
        // folded into this one, one element at a time.
        return context == EmptyContext.INSTANCE ? this : (CoroutineContext) context.fold(this, new FoldFunction((byte) 1));
    }

    @Override
    public final Element get(Key key) {
        CombinedContext cur = this;
        for (;;) {
            // The element checked first is the newest, so a key present in several places resolves
            // to the most recently added one.
            Element found = cur.element.get(key);
            if (found != null) {
                return found;
            }
            CoroutineContext next = cur.left;
            if (!(next instanceof CombinedContext)) {
                return next.get(key);
            }
            cur = (CombinedContext) next;
        }
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        // When this node's own element matches, its left context is the answer as it stands.
        Element found = this.element.get(key);
        CoroutineContext rest = this.left;
        if (found != null) {
            return rest;
        }
        CoroutineContext reduced = rest.minusKey(key);
        // Returning this when nothing was removed keeps identity, so callers can compare
        // references to detect "no change".
        if (reduced == rest) {
            return this;
        }
        // If only the empty context is left, the lone element stands alone; a node is never built
        // around an empty left.
        return reduced == EmptyContext.INSTANCE ? this.element : new CombinedContext(this.element, reduced);
    }

    @Override
    public final String toString() {
        // The fold with action 0 builds the text of the elements, and the brackets wrap it.
        return "[" + ((String) fold("", new FoldFunction((byte) 0))) + "]";
    }
}
