/*
 * Holds sets of ExpressionKind values and builds a fixed family of named kind groups during static
 * initialization. Callers test one kind with contains or a whole group with containsAll. Most
 * groups are filled one kind at a time, while dateValueTokens and fieldTokens are unions built
 * with addAll from the smaller groups. Each union copies its parts' members as they stand when it
 * is built, so a kind added to a part afterwards would not appear in the union.
 */
package com.dranetor.reports.formulas;

import java.util.HashSet;
import java.util.Set;

class TokenStream {
   /**
    * Initialized in its declaration, which runs before the static block, so it is ready when
    * dateValueTokens copies it.
    */
   static final TokenStream monthNames = new TokenStream();
   static final TokenStream amPmMarkers;
   static final TokenStream dayNames;
   static final TokenStream secondUnits;
   static final TokenStream yearFields;
   static final TokenStream numberSeparators;
   static final TokenStream dayNumbers;
   static final TokenStream minuteMarkers;
   static final TokenStream timeSeparators;
   static final TokenStream dateSeparators;
   static final TokenStream hourMarkers;
   static final TokenStream zoneMarkers;
   static final TokenStream yearNumbers;
   static final TokenStream eraMarkers;
   static final TokenStream monthFieldTokens;
   static final TokenStream dayFieldTokens;
   static final TokenStream fractionTokens;
   static final TokenStream skippableTokens;
   static final TokenStream dateValueTokens;
   static final TokenStream fieldTokens;
   /**
    * A HashSet, so adding a kind twice keeps one entry and add returns false the second time;
    * order is not kept.
    */
   private final Set tokenKinds = new HashSet();

   boolean add(ExpressionKind kind) {
      return this.tokenKinds.add(kind);
   }

   /**
    * Copies the other stream's current kinds into this one, and the two sets stay separate
    * afterwards.
    */
   boolean addAll(TokenStream stream) {
      return this.tokenKinds.addAll(stream.tokenKinds);
   }

   boolean contains(ExpressionKind kind) {
      return this.tokenKinds.contains(kind);
   }

   /**
    * True when every kind of the other stream is present here, so an empty stream is contained in
    * any stream.
    */
   boolean containsAll(TokenStream stream) {
      return this.tokenKinds.containsAll(stream.tokenKinds);
   }

   static {
      monthNames.add(ExpressionKind.MONTH_NAME);
      amPmMarkers = new TokenStream();
      amPmMarkers.add(ExpressionKind.AM_PM_MARKER);
      dayNames = new TokenStream();
      dayNames.add(ExpressionKind.DAY_NAME);
      secondUnits = new TokenStream();
      secondUnits.add(ExpressionKind.SECOND_UNIT);
      yearFields = new TokenStream();
      yearFields.add(ExpressionKind.YEAR_FIELD);
      numberSeparators = new TokenStream();
      numberSeparators.add(ExpressionKind.COMMA);
      numberSeparators.add(ExpressionKind.PERIOD);
      numberSeparators.add(ExpressionKind.APOSTROPHE);
      numberSeparators.add(ExpressionKind.SPACE);
      numberSeparators.add(ExpressionKind.UNDERSCORE);
      dayNumbers = new TokenStream();
      dayNumbers.add(ExpressionKind.DAY_OF_MONTH);
      dayNumbers.add(ExpressionKind.DAY_OF_WEEK);
      dayNumbers.add(ExpressionKind.DAY_OF_YEAR);
      dayNumbers.add(ExpressionKind.ORDINAL_DAY);
      minuteMarkers = new TokenStream();
      minuteMarkers.add(ExpressionKind.MINUTE_MARKER);
      timeSeparators = new TokenStream();
      timeSeparators.add(ExpressionKind.COLON);
      timeSeparators.add(ExpressionKind.DOT);
      timeSeparators.add(ExpressionKind.TIME_HYPHEN);
      timeSeparators.add(ExpressionKind.TIME_SPACE);
      dateSeparators = new TokenStream();
      dateSeparators.add(ExpressionKind.SLASH);
      dateSeparators.add(ExpressionKind.HYPHEN);
      hourMarkers = new TokenStream();
      hourMarkers.add(ExpressionKind.HOUR_MARKER);
      zoneMarkers = new TokenStream();
      zoneMarkers.add(ExpressionKind.ZONE_MARKER);
      yearNumbers = new TokenStream();
      yearNumbers.add(ExpressionKind.SHORT_YEAR);
      yearNumbers.add(ExpressionKind.LONG_YEAR);
      yearNumbers.add(ExpressionKind.YEAR_NUMBER);
      eraMarkers = new TokenStream();
      eraMarkers.add(ExpressionKind.ERA_MARKER);
      monthFieldTokens = new TokenStream();
      monthFieldTokens.add(ExpressionKind.LIST);
      dayFieldTokens = new TokenStream();
      dayFieldTokens.add(ExpressionKind.DAY_FIELD);
      fractionTokens = new TokenStream();
      fractionTokens.add(ExpressionKind.FRACTION);
      fractionTokens.add(ExpressionKind.HUNDREDTHS);
      fractionTokens.add(ExpressionKind.THOUSANDTHS);
      skippableTokens = new TokenStream();
      // SLASH and HYPHEN also belong to dateSeparators, since a kind can sit in several groups at
      // once.
      skippableTokens.add(ExpressionKind.SLASH);
      skippableTokens.add(ExpressionKind.HYPHEN);
      skippableTokens.add(ExpressionKind.WHITESPACE);
      skippableTokens.add(ExpressionKind.TAB);
      skippableTokens.add(ExpressionKind.NEWLINE);
      skippableTokens.add(ExpressionKind.CARRIAGE_RETURN);
      skippableTokens.add(ExpressionKind.LINE_COMMENT);
      skippableTokens.add(ExpressionKind.BLOCK_COMMENT);
      skippableTokens.add(ExpressionKind.SEMICOLON);
      skippableTokens.add(ExpressionKind.OPEN_PAREN);
      skippableTokens.add(ExpressionKind.CLOSE_PAREN);
      skippableTokens.add(ExpressionKind.OPEN_BRACKET);
      skippableTokens.add(ExpressionKind.CLOSE_BRACKET);
      skippableTokens.add(ExpressionKind.OPEN_BRACE);
      skippableTokens.add(ExpressionKind.CLOSE_BRACE);
      skippableTokens.add(ExpressionKind.QUOTE);
      skippableTokens.add(ExpressionKind.DOUBLE_QUOTE);
      // Built after all its parts are assigned. Moving it above them would make addAll read a null
      // field and throw NullPointerException during class initialization.
      dateValueTokens = new TokenStream();
      dateValueTokens.addAll(monthNames);
      dateValueTokens.addAll(amPmMarkers);
      dateValueTokens.addAll(dayNames);
      dateValueTokens.addAll(numberSeparators);
      dateValueTokens.addAll(dayNumbers);
      dateValueTokens.addAll(minuteMarkers);
      dateValueTokens.addAll(timeSeparators);
      dateValueTokens.addAll(dateSeparators);
      dateValueTokens.addAll(hourMarkers);
      dateValueTokens.addAll(zoneMarkers);
      dateValueTokens.addAll(yearNumbers);
      dateValueTokens.addAll(eraMarkers);
      dateValueTokens.addAll(fractionTokens);
      // ASSIGNMENT is added directly rather than through a group.
      dateValueTokens.add(ExpressionKind.ASSIGNMENT);
      // Joins the year-field, second-unit, month-field and day-field groups. Like dateValueTokens,
      // it is a copy, not a view of those groups.
      fieldTokens = new TokenStream();
      fieldTokens.addAll(yearFields);
      fieldTokens.addAll(secondUnits);
      fieldTokens.addAll(monthFieldTokens);
      fieldTokens.addAll(dayFieldTokens);
   }
}
