/*
 * Compares keys of the manager's udidCounts map by their counts, so a sort puts the most often
 * reported id first; ties use equals on the boxed counts.
 */
package org.OpenUDID;

import java.util.Comparator;

final class CountComparator implements Comparator {
   final OpenUDID_manager counter;

   CountComparator(OpenUDID_manager outer) {
      this.counter = outer;
   }

   // Orders ids by descending count
   @Override
   public final int compare(Object first, Object second) {
      return counter.udidCounts.get(first).intValue() < counter.udidCounts.get(second).intValue()?1:(counter.udidCounts.get(first).equals(counter.udidCounts.get(second))?0:-1);
   }
}
