/*
 * Iterates ints from first toward last by step as a PrimitiveIntIterator, stopping once the value
 * equal to last has been returned.
 */
package app.ranges;

import java.util.NoSuchElementException;

import app.iteration.PrimitiveIntIterator;

public final class IntRangeIterator extends PrimitiveIntIterator {
    private final int step;
    private final int last;
    private boolean nextExists;
    private int next;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean next;
        if (step > 0) {
            next = first <= last;
        } else {
            next = first >= last;
        }

        this.nextExists = next;
        // An empty range (e.g. first 5, last 1, step 1) parks next at last with nextExists false,
        // so the first nextInt throws.
        this.next = next ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.nextExists;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Termination relies on exact equality with last, so last must be first plus a whole
        // number of steps; e.g. first 1, last 5, step 2 yields 1, 3, 5.
        if (value == this.last) {
            if (this.nextExists) {
                this.nextExists = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.next + this.step;
        }

        return value;
    }
}
