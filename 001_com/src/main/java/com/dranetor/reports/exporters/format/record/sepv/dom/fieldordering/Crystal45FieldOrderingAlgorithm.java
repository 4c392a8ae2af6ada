/*
 * Computes a top-to-bottom, left-to-right output order for a section's text and field objects, as
 * indices into the input list. An object that vertically overlaps an earlier object is folded into
 * that object's row, and the rows are sorted by their top. Each object takes the top of the first
 * sorted row it overlaps, and that top places it in a band of fixed height. Bands are walked from
 * the top, and within each band the objects are sorted by x and their list indices are appended.
 * Objects of other types never get a slot, so trailing entries stay -1.
 */
package com.dranetor.reports.exporters.format.record.sepv.dom.fieldordering;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMObject;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Crystal45FieldOrderingAlgorithm extends AbstractFieldOrderingAlgorithm {
   /**
    * Returned for an empty list, for a list with no text or field objects, and when no band fits.
    */
   private final int[] noOrder = new int[0];

   // Groups text and field objects into horizontal bands by vertical position, then orders each band left to right.
   @Override
   public int[] computeOrder(List<IRCMContentObject> objects, TwipSize sectionSize) {
      int objectCount = objects.size();
      if (0 == objectCount) {
         return this.noOrder;
      } else {
         ArrayList candidates = new ArrayList();
         // Starts at the section height and grows to the lowest bottom edge of any candidate.
         int bottom = sectionSize.cy;
         // Starts at 240 and drops to the smallest positive candidate height below that, so bands
         // are as tall as the shortest candidate.
         int bandHeight = 240;

         IRCMContentObject object;
         for(int i = 0; i < objectCount; ++i) {
            object = objects.get(i);
            if (object instanceof IRCMTextObject || object instanceof IRCMFieldObject) {
               candidates.add(object);
               TwipSize size = object.getMinimumContentSize();
               TwipPoint position = object.getPosition();
               if (position.y + size.cy > bottom) {
                  bottom = position.y + size.cy;
               }

               if (size.cy < bandHeight && size.cy > 0) {
                  bandHeight = size.cy;
               }
            }
         }

         int candidateCount = candidates.size();
         if (0 == candidateCount) {
            return this.noOrder;
         } else {
            // Integer division sets the band count. For example, bottom 1100 with height 200 gives
            // 5 bands whose limits run from 200 to 1000, so a row top at 1000 or more fits no
            // band.
            int bandCount = bottom / bandHeight;
            if (bandCount <= 0) {
               return this.noOrder;
            } else {
               int[] bandLimits = new int[bandCount];

               for(int band = 0; band < bandCount; ++band) {
                  bandLimits[band] = bandHeight * (band + 1);
               }

               IRCMContentObject[] candidateArray = new IRCMContentObject[candidateCount];
               // A value of -1 marks a row leader; any other value marks an object absorbed into
               // an earlier leader's row.
               int[] overlapped = new int[candidateArray.length];

               int index;
               for(index = 0; index < candidateArray.length; ++index) {
                  overlapped[index] = -1;
                  candidateArray[index] = (IRCMContentObject)candidates.get(index);
               }

               // Later objects that vertically overlap an earlier row leader are marked as belonging to that row.
               for(index = 0; index < candidateArray.length; ++index) {
                  if (overlapped[index] == -1) {
                     for(int other = index + 1; other < candidateCount; ++other) {
                        TwipPoint position = candidateArray[index].getPosition();
                        TwipSize size = candidateArray[index].getMinimumContentSize();
                        TwipPoint otherPosition = candidateArray[other].getPosition();
                        TwipSize otherSize = candidateArray[other].getMinimumContentSize();
                        // This is a strict overlap of the two vertical spans. For example, a
                        // leader at y 0 with height 200 absorbs an object at y 150 but not one at
                        // y 200, since touching edges do not count.
                        if (!(!(position.y + size.cy > otherPosition.y) || !(position.y < otherPosition.y + otherSize.cy))) {
                           overlapped[other] = other;
                        }
                     }
                  }
               }

               int rowCount = 0;
               for(index = 0; index < candidateArray.length; ++index) {
                  if (overlapped[index] == -1) {
                     ++rowCount;
                  }
               }

               // Parallel arrays holding each leader's x, top and height, plus copies of them
               // reordered by top.
               int[] rowX = new int[rowCount];
               int[] rowY = new int[rowCount];
               int[] rowHeight = new int[rowCount];
               int[] sortedX = new int[rowCount];
               int[] sortedY = new int[rowCount];
               int[] sortedHeight = new int[rowCount];
               index = 0;

               int slot;
               for(slot = 0; slot < candidateArray.length; ++slot) {
                  if (overlapped[slot] == -1) {
                     rowX[index] = candidateArray[slot].getPosition().x;
                     rowY[index] = candidateArray[slot].getPosition().y;
                     rowHeight[index] = candidateArray[slot].getMinimumContentSize().cy;
                     ++index;
                  }
               }

               slot = 0;

               // Sorts the rows by their top position.
               for(int row = 0; row < index; ++row) {
                  // Selection sort: each pass copies the row with the smallest remaining top into
                  // position row, then sets that top to MAX_VALUE so later passes skip it. Because
                  // the comparison is strict, ties keep the earlier leader.
                  int minY = Integer.MAX_VALUE;

                  for(int candidate = 0; candidate < index; ++candidate) {
                     if (rowY[candidate] < minY) {
                        minY = rowY[candidate];
                        sortedY[row] = minY;
                        sortedX[row] = rowX[candidate];
                        sortedHeight[row] = rowHeight[candidate];
                        slot = candidate;
                     }
                  }

                  rowY[slot] = Integer.MAX_VALUE;
               }

               int totalCount = objects.size();
               // Indexed like the full input list, not the candidate list. It stays -1 for other
               // object types and for any object that overlaps no row, such as one with zero
               // height.
               int[] rowTop = new int[totalCount];

               int entry;
               for(entry = 0; entry < totalCount; ++entry) {
                  rowTop[entry] = -1;
                  IRCMContentObject content = objects.get(entry);
                  if (content instanceof IRCMTextObject || content instanceof IRCMFieldObject) {
                     int y = content.getPosition().y;
                     int height = content.getMinimumContentSize().cy;

                     for(int row = 0; row < index; ++row) {
                        // The first sorted row wins, so an object that spans two rows takes the
                        // upper row's top.
                        if (y + height > sortedY[row] && y < sortedY[row] + sortedHeight[row]) {
                           rowTop[entry] = sortedY[row];
                           break;
                        }
                     }
                  }
               }

               // Each object gets the first band whose limit exceeds its row top. For example,
               // with height 200 a top of 450 lands in band 2, whose limit is 600, and a top of -1
               // lands in band 0.
               int[] bandOf = new int[totalCount];

               for(entry = 0; entry < totalCount; ++entry) {
                  bandOf[entry] = -1;
                  IRCMContentObject bandObject = objects.get(entry);

                  for(int band = 0; band < bandCount; ++band) {
                     if ((bandObject instanceof IRCMTextObject || bandObject instanceof IRCMFieldObject) && rowTop[entry] < bandLimits[band] && bandOf[entry] == -1) {
                        bandOf[entry] = band;
                        break;
                     }
                  }
               }

               ArrayList bandObjects = new ArrayList();
               // Sized to the full list and filled with -1, so slots for objects that get no band
               // stay -1.
               int[] order = new int[totalCount];

               for(slot = 0; slot < order.length; ++slot) {
                  order[slot] = -1;
               }

               slot = 0;
               entry = 0;
               // Becomes false once every slot is filled, which ends all three loops early.
               boolean more = true;

               for(int band = 0; band < bandCount && more; ++band) {
                  int j;
                  for(j = 0; j < totalCount; ++j) {
                     if (bandOf[j] == band) {
                        bandObjects.add((IRCMContentObject)objects.get(j));
                        ++entry;
                     }
                  }

                  IRCMContentObject[] sorted = (IRCMContentObject[])bandObjects.toArray(new IRCMContentObject[bandObjects.size()]);
                  // Arrays.sort on objects is stable, so objects with equal x keep their list
                  // order.
                  Arrays.sort(sorted, new Crystal45FieldOrderingAlgorithm.XPositionComparator());

                  for(j = 0; j < sorted.length && more; ++j) {
                     // Maps each sorted object back to its list index by identity, using the first
                     // match.
                     for(int k = 0; k < totalCount && more; ++k) {
                        IRCMObject listed = objects.get(k);
                        if (sorted[j] == listed) {
                           order[slot] = k;
                           ++slot;
                           more = slot < totalCount;
                           break;
                        }
                     }
                  }

                  // Emptied so the next band starts with only its own objects.
                  bandObjects.clear();
               }

               return order;
            }
         }
      }
   }

   /**
    * Orders objects by ascending x through the difference of their x positions; it only ever
    * compares objects within one band.
    */
   class XPositionComparator implements Comparator<IRCMContentObject> {
      @Override
      public int compare(IRCMContentObject first, IRCMContentObject second) {
         TwipPoint firstPosition = first.getPosition();
         TwipPoint secondPosition = second.getPosition();
         return firstPosition.x - secondPosition.x;
      }
   }
}
