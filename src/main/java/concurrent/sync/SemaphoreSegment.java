/*
 * A fixed-size block of atomic slots, linked to its predecessor through the Segment base, whose
 * length and slot limit both come from SemaphoreSupport.segmentSize().
 */
package concurrent.sync;

import coroutines.ExecutionContext;

import concurrent.internal.Segment;
import concurrent.internal.Symbol;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class SemaphoreSegment extends Segment
{
  @Override
  public int getMaxSlots()
  {
    return SemaphoreSupport.segmentSize();
  }

  @Override
  public void onCancellation(int index, Throwable cause, ExecutionContext context)
  {
    // The slot is overwritten with the cancelled marker before onSlotCleaned tells the base class,
    // so a later read of the slot sees the marker rather than its previous value.
    Symbol specialValue = SemaphoreSupport.cancelledMarker();
    AtomicReferenceArray slots = getSlots();
    slots.set(index, specialValue);
    onSlotCleaned();
  }

  public SemaphoreSegment(long id, SemaphoreSegment prevSegment, int numberOfPoints)
  {
    super(id, prevSegment, numberOfPoints);
  }

  public final AtomicReferenceArray getSlots()
  {
    return slots;
  }

  /**
   * Sized by the same segmentSize as getMaxSlots, so every index below the slot limit is valid
   * here.
   */
  private final AtomicReferenceArray slots = new AtomicReferenceArray<>(SemaphoreSupport.segmentSize());

  @Override
  public String toString()
  {
    return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
  }
}
