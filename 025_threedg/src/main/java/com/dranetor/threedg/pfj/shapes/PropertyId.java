/*
 * Identifies a chart property by five integers, kind, series, group, point and item, where -3 in
 * any component acts as a wildcard. Instances are mutable through setters, copyFrom and addItem.
 * They serve as value keys through equals and hashCode, which use all five components. Fixed
 * switch tables classify the kind. Ids are matched against each other either with wildcards or on
 * a chosen subset of components, and are written out as text by toString and describe.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.GraphType;
import com.dranetor.threedg.chart.ChartElementIds;

import java.io.Serializable;

public class PropertyId implements Serializable
{
  /**
   * ANY and the four ANY_ constants share -3, the value all wildcard tests and the shorter
   * constructors use; SKIP and NONE are separate values and are not wildcards.
   */
  public static final int ANY = -3;
  public static final int SKIP = -1;
  public static final int NONE = -2;
  public static final int ANY_KIND = -3;
  public static final int ANY_GROUP = -3;
  public static final int ANY_ITEM = -3;
  public static final int ANY_POINT = -3;
  /**
   * Its kind is -3 and so are all other components, so DEFAULT matches any id under
   * matchesWildcard.
   */
  public static final PropertyId DEFAULT = new PropertyId(-3);

  int kind;
  int series;
  int group;
  int point;
  int item;

  /**
   * Components not given default to -3, so new PropertyId(12, 1) is (12, 1, -3, -3, -3).
   */
  public PropertyId(int kind)
  {
    this(kind, -3, -3, -3, -3);
  }

  public PropertyId(int kind, boolean flag) {
    this(kind, -3, -3, -3, -3);
  }

  public PropertyId(int kind, int series) {
    this(kind, series, -3, -3, -3);
  }

  public PropertyId(int kind, int series, int group) {
    this(kind, series, group, -3, -3);
  }

  public PropertyId(int kind, int series, int group, int point, int item)
  {
    this.kind = kind;
    this.series = series;
    this.group = group;
    this.point = point;
    this.item = item;
  }

  /**
   * Copies all five ints, so the new id equals source but does not follow later changes to it.
   */
  public PropertyId(PropertyId source) {
    copyFrom(source);
  }

  public void copyFrom(PropertyId source)
  {
    this.kind = source.kind;
    this.series = source.series;
    this.group = source.group;
    this.point = source.point;
    this.item = source.item;
  }

  public int hashCode()
  {
    // The sum keeps hashCode consistent with equals, since equal ids have equal sums; different
    // ids can share a hash, such as kind 5 series 1 against kind 1 series 5. DEFAULT hashes to
    // -15. A setter call changes the hash of an id already stored as a key.
    return this.kind + this.series + this.group + this.point + this.item;
  }

  public boolean equals(Object other) {
    if (!(other instanceof PropertyId)) {
      return false;
    }

    PropertyId otherId = (PropertyId)other;
    if (this.kind != otherId.kind) {
      return false;
    }

    if (this.series != otherId.series) {
      return false;
    }

    if (this.group != otherId.group) {
      return false;
    }

    if (this.point != otherId.point) {
      return false;
    }

    if (this.item != otherId.item) {
      return false;
    }

    return true;
  }

  public int getGroup() { return this.group; }

  public int getItem() {
    return this.item;
  }

  public int getKind() { return this.kind; }

  public int getSeries()
  {
    return this.series;
  }

  public int getPoint()
  {
    return this.point;
  }

  public void addItem(int delta)
  {
    // Adding to a wildcard item makes it concrete: -3 plus 3 gives 0.
    this.item += delta;
  }

  public boolean isGroupWildcard()
  {
    return this.group == -3;
  }

  /**
   * Overlaps isContainerKind without being a subset or superset of it: only this list has 331, 334
   * and 335, the isFrameKind set, and only isContainerKind has 332, 354, 459 and 460. The -3
   * wildcard kind counts in both.
   */
  public boolean isStructuralKind()
  {
    switch (this.kind)
    {
    case -3:
    case 13:
    case 256:
    case 258:
    case 259:
    case 277:
    case 298:
    case 299:
    case 303:
    case 312:
    case 313:
    case 314:
    case 315:
    case 317:
    case 318:
    case 331:
    case 334:
    case 335:
    case 473:
    case 474:
    case 475:
    case 476:
    case 513:
    case 517:
      return true;
    }
    return false;
  }

  public boolean isCompound() {
    // Delegates to ChartElementIds; withBaseKind maps such a kind back through fromCustomId.
    return ChartElementIds.isCustomId(this.kind);
  }

  public boolean isItemWildcard() {
    return this.item == -3;
  }

  public boolean isPointWildcard() {
    return this.point == -3;
  }

  public boolean isKindWildcard() {
    return this.kind == -3;
  }

  public boolean isMarkerKind()
  {
    switch (this.kind)
    {
    case 514:
    case 515:
    case 516:
      return true;
    }

    return false;
  }
  public boolean isTitleKind() {
    switch (this.kind) {
    case 12:
      return true;
    }

    return false;
  }
  public boolean isAxisKind() {
    switch (this.kind) {
    case 20:
    case 26:
      return true;
    }

    return false;
  }
  public boolean isLegendKind() {
    switch (this.kind) {
    case 66:
      return true;
    }

    return false;
  }
  public boolean isDataKind() {
    switch (this.kind) {
    case 473:
    case 474:
    case 475:
    case 476:
    case 477:
    case 491:
    case 492:
    case 493:
    case 494:
    case 495:
    case 496:
    case 497:
    case 498:
    case 499:
    case 500:
      return true;
    }

    return false;
  }
  public boolean isSpecialKind() {
    switch (this.kind) {
    case 246:
    case 247:
    case 248:
    case 249:
    case 252:
    case 358:
      return true;
    }

    return false;
  }
  public boolean isSeriesWildcard() {
    return this.series == -3;
  }

  public boolean isLabelKind() {
    switch (this.kind) {
    case 18:
    case 330:
    case 517:
      return true;
    }

    return false;
  }
  public boolean isFrameKind() {
    switch (this.kind) {
    case 331:
    case 334:
    case 335:
      return true;
    }

    return false;
  }
  public boolean isContainerKind() {
    switch (this.kind) {
    case -3:
    case 13:
    case 256:
    case 258:
    case 259:
    case 277:
    case 298:
    case 299:
    case 303:
    case 312:
    case 313:
    case 314:
    case 315:
    case 317:
    case 318:
    case 354:
    case 459:
    case 460:
    case 473:
    case 474:
    case 475:
    case 476:
    case 513:
    case 517:
    case 332:
      return true;
    }

    return false;
  }
  public boolean isNumericKind() {
    switch (this.kind) {
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 14:
    case 42:
    case 248:
    case 260:
    case 266:
    case 270:
    case 274:
    case 280:
    case 284:
    case 288:
    case 295:
    case 512:
      return true;
    }

    return false;
  }
  public boolean isVoidKind() {
    switch (this.kind) {
    case 17:
    case 40:
    case 41:
    case 258:
    case 262:
    case 267:
    case 268:
    case 269:
    case 271:
    case 272:
    case 275:
    case 276:
    case 278:
    case 279:
    case 281:
    case 282:
    case 283:
    case 285:
    case 286:
    case 287:
    case 289:
    case 290:
    case 291:
    case 292:
    case 293:
    case 294:
    case 301:
    case 304:
    case 305:
    case 307:
    case 308:
    case 309:
    case 321:
    case 322:
    case 327:
    case 328:
    case 439:
    case 473:
    case 521:
    case 522:
    case 523:
    case 524:
      return true;
    }

    return false;
  }
  public boolean isTextKind() {
    switch (this.kind) {
    case 256:
    case 277:
    case 303:
    case 304:
    case 305:
    case 306:
    case 310:
    case 311:
    case 312:
    case 313:
    case 314:
    case 315:
    case 316:
    case 319:
    case 320:
    case 354:
    case 517:
      return true;
    }

    return false;
  }
  public boolean isOrderKind() {
    switch (this.kind) {
    case 512:
      return true;
    }

    return false;
  }
  public boolean isScaleKind() {
    switch (this.kind) {
    case 271:
    case 272:
    case 275:
    case 276:
    case 281:
    case 282:
    case 285:
    case 286:
    case 289:
    case 290:
    case 518:
    case 519:
    case 520:
    case 525:
    case 526:
    case 527:
    case 528:
    case 529:
    case 530:
      return true;
    }

    return false;
  }

  // Each component matches when equal or when either side is the -3 wildcard.
  public boolean matchesWildcard(PropertyId other) {
    // All five components are checked with no early return, and the test is symmetric. For example
    // (5, -3, 2, -3, -3) against (5, 7, 2, 1, -3) matches, since kind and group are equal and
    // every other pair has a wildcard on one side; changing the other group to 3 makes it fail.
    boolean matches = true;

    if ((this.kind != other.kind) && (this.kind != -3) && (other.kind != -3))
    {
      matches = false;
    }

    if ((this.series != other.series) && (this.series != -3) && (other.series != -3))
    {
      matches = false;
    }

    if ((this.group != other.group) && (this.group != -3) && (other.group != -3))
    {
      matches = false;
    }

    if ((this.point != other.point) && (this.point != -3) && (other.point != -3))
    {
      matches = false;
    }

    if ((this.item != other.item) && (this.item != -3) && (other.item != -3))
    {
      matches = false;
    }

    return matches;
  }

  /**
   * Only components whose flag is true are compared, and -3 gets no special treatment, so -3
   * matches only -3; with every flag false the result is true.
   */
  public boolean matchesSelected(PropertyId other, boolean compareKind, boolean compareSeries, boolean compareGroup, boolean comparePoint, boolean compareItem)
  {
    boolean matches = true;

    if ((compareKind) && (this.kind != other.kind))
    {
      matches = false;
    }

    if ((compareSeries) && (this.series != other.series))
    {
      matches = false;
    }

    if ((compareGroup) && (this.group != other.group))
    {
      matches = false;
    }

    if ((comparePoint) && (this.point != other.point))
    {
      matches = false;
    }

    if ((compareItem) && (this.item != other.item))
    {
      matches = false;
    }

    return matches;
  }

  public boolean isGroupRange() {
    switch (this.kind) {
    case 14:
    case 248:
    case 294:
    case 297:
    case 306:
    case 307:
    case 308:
    case 309:
    case 310:
    case 319:
    case 320:
      return true;
    }

    return false;
  }

  public void setGroup(int group)
  {
    this.group = group;
  }

  public void setItem(int item) {
    this.item = item;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  public void setSeries(int series) {
    this.series = series;
  }

  public void setPoint(int point) {
    this.point = point;
  }

  /**
   * Works on a copy, so this id keeps its kind while the other four components carry over.
   */
  public PropertyId withBaseKind() {
    PropertyId copy = new PropertyId(this);
    copy.setKind(ChartElementIds.fromCustomId(this.kind));
    return copy;
  }

  public String toString()
  {
    // A fixed prefix, then the five components each followed by a plus sign: new PropertyId(12)
    // gives +1.0+12+-3+-3+-3+-3+.
    return "+1.0+" + this.kind + "+" + this.series + "+" + this.group + "+" + this.point + "+" + this.item + "+";
  }

  // Builds a call-like description such as "getSeriesGroup(1,2)".
  public String describe()
  {
    String result = "";
    int needsComma = 0;
    Integer seriesValue = new Integer(this.series);
    Integer groupValue = new Integer(this.group);
    Integer pointValue = new Integer(this.point);
    Integer itemValue = new Integer(this.item);

    // With kind and point both wildcards a getter-style text is built: series 4 alone gives
    // getSeries(4), group 2 alone gives getGroup(2), and any other case, both wildcards included,
    // gives getSeriesGroup(-3,-3) style text with both values.
    if ((isKindWildcard()) && (isPointWildcard()))
    {
      if ((!isSeriesWildcard()) && (isGroupWildcard())) {
        result = "getSeries(" + seriesValue.toString();
      } else if ((isSeriesWildcard()) && (!isGroupWildcard())) {
        result = "getGroup(" + groupValue.toString();
      } else {
        result = "getSeriesGroup(" + seriesValue.toString() + "," + groupValue.toString();
      }
    }
    else
    {
      // Otherwise the element name from ChartElementIds opens the call. Series is written when any
      // of series, group or point is concrete, group follows when group or point is, and point
      // follows only when concrete. Kind 12 with series 1 and the rest wildcards gives that name
      // followed by (1). The item never appears in the text.
      if (!isKindWildcard()) {
        result = ChartElementIds.describeElement(this.kind) + "(";
      }

      if (!isGroupWildcard() || !isSeriesWildcard() || !isPointWildcard()) {
        if (needsComma != 0) result = result + ",";

        result = result + seriesValue.toString();

        if (!isGroupWildcard() || !isPointWildcard()) {
          result = result + "," + groupValue.toString();
          if (this.point != -3) {
            result = result + "," + pointValue.toString();
          }
        }
      }
    }

    String description = result + ")";
    // Kind 2000 replaces whatever text was built with a fixed one.
    if (this.kind == 2000) {
      description = "GLOBAL_SCALAR_PROPERTY";
    }
    return description;
  }

  /**
   * Inverted table: the listed kinds give false and every other kind, -3 included, gives true.
   */
  public boolean isUnlabelled() {
    switch (this.kind) {
    case 257:
    case 261:
    case 262:
    case 263:
    case 264:
    case 265:
    case 267:
    case 268:
    case 269:
    case 271:
    case 272:
    case 273:
    case 275:
    case 276:
    case 278:
    case 279:
    case 281:
    case 282:
    case 283:
    case 285:
    case 286:
    case 287:
    case 289:
    case 290:
    case 291:
    case 292:
    case 293:
    case 294:
    case 304:
    case 305:
    case 307:
    case 308:
    case 309:
    case 321:
    case 322:
    case 518:
    case 519:
    case 520:
    case 521:
    case 522:
    case 523:
    case 524:
    case 525:
    case 526:
    case 527:
    case 528:
    case 529:
    case 530:
    case 41:
      return false;
    }
    return true;
  }

  /**
   * Also inverted, with the listed kinds giving false; it is not the complement of isSpecialKind,
   * since kind 246 makes both methods return true.
   */
  public boolean isNotSpecial() {
    switch (this.kind) {
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 14:
    case 248:
    case 258:
    case 260:
    case 266:
    case 270:
    case 274:
    case 280:
    case 284:
    case 288:
    case 295:
    case 296:
    case 297:
    case 473:
    case 512:
      return false;
    }
    return true;
  }

  public boolean isVoidType()
  {
    return isVoidKind();
  }

  /**
   * Six kinds are allowed for any graph type. Kind 517 is allowed only when graphType reports
   * neither isDimensionFour nor isDimensionZero. Every other kind, the -3 wildcard included, gives
   * false.
   */
  public boolean isAllowedFor(GraphType graphType) {
    boolean allowed = false;
    switch (this.kind) {
    case 256:
    case 258:
    case 314:
    case 318:
    case 473:
    case 475:
      allowed = true;
      break;
    case 517:
      allowed = (!graphType.isDimensionFour()) && (!graphType.isDimensionZero());
      break;
    }

    return allowed;
  }
}
