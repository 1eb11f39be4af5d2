/*
 * Keeps HeapNode items in an array as a binary min-heap ordered by compareTo. The root is at slot
 * 0, and the children of slot i are at 2i+1 and 2i+2. add appends at the end and sifts up;
 * removeAt swaps the target with the last item, shrinks the count and restores order up or down.
 * swap keeps every node's index field equal to its slot, which lets a caller remove a node by its
 * own index. The count lives in a volatile int that is read and written through Unsafe at
 * sizeOffset.
 */
package unnamed;

import java.util.Arrays;

public abstract class BinaryHeap {
    public static final long sizeOffset;
    // Read and written through Unsafe at sizeOffset.
    private volatile int _size$volatile;
    public HeapNode[] items;

    public final int size() {
        return UnsafeAccess.unsafe.getIntVolatile(this, sizeOffset);
    }

    public final void add(HeapNode item) {
        // Links the node to this heap; the cast means the runtime object must be a TaskHeap.
        item.setHeap((TaskHeap) this);
        HeapNode[] arr = this.items;
        // Storage starts at 4 slots and doubles each time it fills: 4, 8, 16.
        if (arr == null) {
            arr = new HeapNode[4];
            this.items = arr;
        } else if (size() >= arr.length) {
            arr = Arrays.copyOf(arr, size() * 2);
            this.items = arr;
        }

        int size = size();
        // The old count is the first free slot; the new count is stored before the node is placed
        // there.
        UnsafeAccess.unsafe.putIntVolatile(this, sizeOffset, size + 1);

        arr[size] = item;
        item.index = size;
        this.siftUp(size);
    }

    public final HeapNode removeAt(int index) {
        HeapNode[] temp = this.items;

        // Shrinks the count first, so size() from here on is the slot of the last item, which is
        // where the removed node ends up.
        UnsafeAccess.unsafe.putIntVolatile(this, sizeOffset, size() - 1);

        restore: {
            if (index < size()) {
                // Moves the last item into the hole and the removed node to the end; when index is
                // already the last slot this step is skipped.
                this.swap(index, size());
                int parentIndex = (index - 1) / 2;

                if (index > 0) {
                    HeapNode current = temp[index];
                    HeapNode parent = temp[parentIndex];

                    // A moved item smaller than its parent can only need to rise, so sifting down
                    // is skipped.
                    if (current.compareTo(parent) < 0) {
                        this.swap(index, parentIndex);
                        this.siftUp(parentIndex);
                        break restore;
                    }
                }

                // Sift-down: rightChild is the first child 2i+1 and leftChild+2 the second, 2i+2;
                // the loop stops at a leaf or when the item is no larger than its smaller child.
                while (true) {
                    int leftChild = index * 2;
                    int rightChild = leftChild + 1;

                    if (rightChild >= size()) {
                        break;
                    }

                    HeapNode[] heap = this.items;

                    int swapIndex;
                    if (leftChild + 2 < size()) {
                        HeapNode left = heap[leftChild + 2];
                        HeapNode right = heap[rightChild];

                        swapIndex = (left.compareTo(right) < 0) ? (leftChild + 2) : rightChild;
                    } else {
                        swapIndex = rightChild;
                    }

                    HeapNode currentItem = heap[index];
                    HeapNode swapCandidate = heap[swapIndex];

                    if (currentItem.compareTo(swapCandidate) > 0) {
                        this.swap(index, swapIndex);
                        index = swapIndex;
                        continue;
                    }

                    break;
                }
            }
        }

        // The removed node now sits one past the new count; its links are cleared and the slot
        // nulled so the array no longer holds it.
        HeapNode lastAccessed = temp[size()];

        lastAccessed.setHeap(null);
        lastAccessed.index = -1;

        temp[size()] = null;
        return lastAccessed;
    }

    public final void siftUp(int index) {
        while (index > 0) {
            HeapNode[] tempArr = this.items;
            int parentIndex = (index - 1) / 2;

            Comparable parent = tempArr[parentIndex];

            HeapNode item = tempArr[index];

            // Stops once the parent is no larger, so equal items are never swapped.
            if (parent.compareTo(item) <= 0) {
                return;
            }

            this.swap(index, parentIndex);
            index = parentIndex;
        }
    }

    public final void swap(int index1, int index2) {
        HeapNode[] array = this.items;

        HeapNode nodeA = array[index2];

        HeapNode nodeB = array[index1];

        array[index1] = nodeA;
        array[index2] = nodeB;

        nodeA.index = index1;
        nodeB.index = index2;
    }

    static {
        try {
            // Resolves the field's offset once at class load; any failure is rethrown unchanged
            // through rethrow, which lets a checked exception pass without being declared.
            sizeOffset = UnsafeAccess.unsafe.objectFieldOffset(BinaryHeap.class.getDeclaredField("_size$volatile"));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }
}
