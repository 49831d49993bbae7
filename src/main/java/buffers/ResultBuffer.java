/*
 * A growable list that accepts add() until readOnly is set; EMPTY is a shared instance that is
 * locked from the start. The backing array doubles when it is full, and get() checks indices
 * against size rather than against capacity.
 */
package buffers;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

/** A list being built: add() until it is made read-only. */
public class ResultBuffer extends AbstractList<Object> {
    public static final ResultBuffer EMPTY = new ResultBuffer();

    static {
        EMPTY.readOnly = true;
    }

    public boolean readOnly;
    public int size;
    private Object[] items = new Object[8];

    public void checkMutable() {
        if (readOnly) throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(Object item) {
        checkMutable();
        // Capacity starts at 8 and grows to 16 on the ninth add.
        if (size == items.length) items = Arrays.copyOf(items, size * 2);
        items[size++] = item;
        return true;
    }

    @Override
    public Object get(int index) {
        return items[Objects.checkIndex(index, size)];
    }

    @Override
    public int size() {
        return size;
    }
}
