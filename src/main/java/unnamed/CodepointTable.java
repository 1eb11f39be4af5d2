/*
 * Reads one entry of a flatbuffer-style table. accessor() follows the root table's vector (field
 * 6) to the element chosen by vtableOffset and points this thread's shared TableAccessor at that
 * entry. codepointAt and toString then read the entry's id (field 4) and its codepoint vector
 * (field 16). Each read calls accessor() again, so the per-thread accessor is re-pointed each time
 * rather than held.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Reads the id and codepoints of one metadata entry from a flat buffer table. */
public final class CodepointTable {
    /**
     * There is one TableAccessor per thread, shared by every CodepointTable on that thread, so a
     * returned accessor holds its position only until the next accessor() call on the same thread.
     */
    public static final ThreadLocal accessorCache = new ThreadLocal();
    public volatile int cachedHash = 0;
    public final FileUtils table;
    public final int vtableOffset;

    public CodepointTable(FileUtils fileUtils, int i) {
        this.table = fileUtils;
        this.vtableOffset = i;
    }

    public final int codepointAt(int i) {
        BufferTable accessor = accessor();
        int __offset = accessor.offset(16);
        if (__offset != 0) {
            ByteBuffer buffer = (ByteBuffer) accessor.buffer;
            int vectorField = __offset + accessor.pos;
            // Vector elements are 4-byte ints after a 4-byte length word, and the field holds an
            // offset relative to itself. Element 2 therefore lies at field position + stored
            // offset + 4 + 8.
            return buffer.getInt(i * 4 + (buffer.getInt(vectorField) + vectorField + 4));
        }
        return 0;
    }

    public final TableAccessor accessor() {
        ThreadLocal threadLocal = accessorCache;
        TableAccessor tableAccessor = (TableAccessor) threadLocal.get();
        if (tableAccessor == null) {
            tableAccessor = new TableAccessor();
            threadLocal.set(tableAccessor);
        }
        RootTable rootTable = (RootTable) this.table.root;
        int localOffset = rootTable.offset(6);
        if (localOffset != 0) {
            int vectorField = localOffset + rootTable.pos;
            int vectorStart = ((ByteBuffer) rootTable.buffer).getInt(vectorField) + vectorField + 4;
            // vtableOffset is used as the element index. The element holds an offset relative to
            // its own position, which is added to reach the entry.
            int elementPos = this.vtableOffset * 4 + vectorStart;
            int entryPos = ((ByteBuffer) rootTable.buffer).getInt(elementPos) + elementPos;
            ByteBuffer buffer = (ByteBuffer) rootTable.buffer;
            tableAccessor.buffer = buffer;
            if (buffer != null) {
                tableAccessor.pos = entryPos;
                // The entry's first int is subtracted from its position to find its vtable, whose
                // first short is the vtable length.
                tableAccessor.vtableStart = entryPos - buffer.getInt(entryPos);
                tableAccessor.vtableLength = ((ByteBuffer) tableAccessor.buffer).getShort(tableAccessor.vtableStart);
                return tableAccessor;
            }
            tableAccessor.pos = 0;
            tableAccessor.vtableStart = 0;
            tableAccessor.vtableLength = 0;
        }
        return tableAccessor;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        BufferTable idAccessor = accessor();
        int __offset = idAccessor.offset(4);
        sb.append(Integer.toHexString(__offset != 0 ? ((ByteBuffer) idAccessor.buffer).getInt(__offset + idAccessor.pos) : 0));
        sb.append(", codepoints:");
        BufferTable codepointAccessor = accessor();
        int __offset2 = codepointAccessor.offset(16);
        int __vector_len;
        if (__offset2 != 0) {
            int vectorField = __offset2 + codepointAccessor.pos;
            int vectorPos = ((ByteBuffer) codepointAccessor.buffer).getInt(vectorField) + vectorField;
            __vector_len = ((ByteBuffer) codepointAccessor.buffer).getInt(vectorPos);
        } else {
            __vector_len = 0;
        }
        // Each codepoint is printed in hex followed by a space; an absent field 16 gives length 0
        // and prints none.
        for (int i = 0; i < __vector_len; i++) {
            sb.append(Integer.toHexString(codepointAt(i)));
            sb.append(" ");
        }
        return sb.toString();
    }
}
