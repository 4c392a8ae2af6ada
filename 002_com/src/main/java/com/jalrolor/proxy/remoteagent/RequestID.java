/*
 * Maps integer request codes to named, shared RequestID objects and back again. A code is declared
 * in four places: as a public int constant, as a static RequestID instance built with the same
 * number, as a case in from_int that returns that instance, and as a case in toString that returns
 * the instance's field name. The constructor is private, so the static instances are the only ones
 * that exist, and callers can compare the objects from_int hands out with ==. Codes with no case,
 * such as 5 to 99 or 102, make from_int and toString throw IndexOutOfBoundsException.
 */
package com.jalrolor.proxy.remoteagent;

/**
 * The class is final and defines neither equals nor hashCode, so two RequestID references are
 * equal only when they are the same object. That is enough here because from_int never creates
 * instances: it either returns one of the static fields below or throws. For example,
 * from_int(109) == addTableRequest holds.
 */
public final class RequestID {
   /**
    * Holds the code that value() reports and that toString switches on. Instances are made only by
    * the private constructor, which assigns its argument here, so the initializer of 101 is
    * overwritten before any instance is visible. An instance built with -1 reports -1, not 101.
    */
   private int _value = 101;
   /**
    * The underscore-prefixed int fields are compile-time constants, so callers can use them as
    * case labels when they switch on value(), and the compiler copies their numbers into those
    * callers. Changing a number here therefore means recompiling every class that refers to the
    * constant, not just this one. -1 is the only negative code.
    */
   public static final int _nullServerAction = -1;
   /**
    * Codes 0 through 4 form a consecutive low block. Because 0 is a declared code, an int field
    * left at its Java default of 0 decodes to checkRequestStatus rather than failing. Nothing
    * between 5 and 99 is declared, so from_int rejects that whole range.
    */
   public static final int _checkRequestStatus = 0;
   public static final int _cancelRequest = 1;
   public static final int _compoundRequest = 2;
   public static final int _createServerAgent = 3;
   public static final int _closeServerAgent = 4;
   /**
    * 100 is the only code between the low block ending at 4 and the block starting at 101. It has
    * its own instance and case, so from_int(100) returns lastID instead of throwing.
    */
   public static final int _lastID = 100;
   /**
    * Numbering here starts at 101 and skips 102: no constant, instance or case uses 102, so
    * from_int(102) ends in the default branch and throws.
    */
   public static final int _fetchConnectionDirectoryRequest = 101;
   public static final int _fetchDataDocumentRequest = 103;
   public static final int _fetchCubeViewDocumentRequest = 104;
   public static final int _createDataDocumentRequest = 105;
   public static final int _createCubeViewDocumentRequest = 106;
   public static final int _fetchTotallerNodeRequest = 107;
   public static final int _fetchRowsetRequest = 108;
   public static final int _addTableRequest = 109;
   public static final int _removeTableRequest = 110;
   public static final int _addTableLinkRequest = 111;
   public static final int _removeTableLinkRequest = 112;
   public static final int _modifyTableLinkRequest = 113;
   public static final int _addResultFieldRequest = 114;
   public static final int _removeResultFieldRequest = 115;
   public static final int _reorderResultFieldRequest = 116;
   public static final int _modifyResultFieldRequest = 117;
   /**
    * Apart from 102, the codes from 101 to 156 run without a gap, so any value from 103 to 156
    * resolves through from_int to an instance.
    */
   public static final int _addGroupRequest = 118;
   public static final int _removeGroupRequest = 119;
   public static final int _reorderGroupRequest = 120;
   public static final int _modifyGroupRequest = 121;
   public static final int _addRecordSortRequest = 122;
   public static final int _removeRecordSortRequest = 123;
   public static final int _reorderRecordSortRequest = 124;
   public static final int _modifyRecordSortRequest = 125;
   public static final int _modifyRecordFilterRequest = 126;
   public static final int _modifyGroupFilterRequest = 127;
   public static final int _fetchReportPageRequest = 128;
   public static final int _fetchReportTotallerRequest = 129;
   public static final int _fetchReportNavigationInfoRequest = 130;
   public static final int _fetchReportLastPageRequest = 131;
   public static final int _fetchReportSearchInfoRequest = 132;
   public static final int _fetchReportDrillDownChartInfoRequest = 133;
   public static final int _fetchReportExportRequest = 134;
   public static final int _fetchDirectoryItemChildrenRequest = 135;
   public static final int _freeDirectoryRequest = 136;
   public static final int _fetchBrowseDataRequest = 137;
   public static final int _fetchSearchResultRequest = 138;
   public static final int _addParameterFieldRequest = 139;
   public static final int _removeParameterFieldRequest = 140;
   public static final int _modifyParameterFieldRequest = 141;
   public static final int _addFormulaFieldRequest = 142;
   public static final int _removeFormulaFieldRequest = 143;
   public static final int _modifyFormulaFieldRequest = 144;
   public static final int _fetchSimpleTotallerNodeRequest = 145;
   public static final int _saveAsDataDocumentRequest = 146;
   public static final int _saveDataDocumentRequest = 147;
   public static final int _changeReportObjectBounds = 148;
   public static final int _closeDataDocumentRequest = 149;
   public static final int _autoFormatReport = 150;
   public static final int _fetchSQLFunctionsRequest = 151;
   public static final int _setSQLLogonInfoRequest = 152;
   public static final int _fetchFormulaFunctionsRequest = 153;
   public static final int _verifyLogon = 154;
   public static final int _getDefaultSetting = 155;
   public static final int _modifyReportDocumentOptions = 156;
   /**
    * 157 is skipped, as are 162, 164, 166, 167 and 171 in the lines that follow. Each of those
    * values lands in the default branch of from_int and throws.
    */
   public static final int _changeReportSection = 158;
   public static final int _modifyReportSectionRequest = 159;
   public static final int _fetchReportDefinitionRequest = 160;
   public static final int _searchReportRecordRequest = 161;
   public static final int _refreshData = 163;
   public static final int _createChartObject = 165;
   public static final int _fetchReportDrillDownMapInfoRequest = 168;
   public static final int _fetchSQLStatementRequest = 169;
   public static final int _checkFormulaFieldRequest = 170;
   public static final int _verifyClientVersion = 172;
   public static final int _openAttachedDataDocumentRequest = 173;
   public static final int _saveAttachedDocumentRequest = 174;
   public static final int _removeReportObject = 175;
   public static final int _fetchConnectionTablesRequest = 176;
   public static final int _fetchConnectionTableDetailInfoRequest = 177;
   public static final int _fetchCubeDataInfoRequest = 178;
   public static final int _saveCubeViewDocumentRequest = 180;
   /**
    * Above 178 the codes thin out: 179, 181, 184, 187, 188, 190, 191, 193, 194, 196 and 199 have
    * no entry and are rejected by from_int.
    */
   public static final int _insertTextObjectRequest = 182;
   public static final int _insertFieldObjectRequest = 183;
   public static final int _changeReportSectionExRequest = 185;
   public static final int _insertSpecialFieldRequest = 186;
   /**
    * 189 and 219 are separate codes with separate instances. from_int(189) returns
    * modifyReportObjectRequest_obsoleted and from_int(219) returns modifyReportObjectRequest, so a
    * client sending either number gets a distinct object, and the two never compare equal.
    */
   public static final int _modifyReportObjectRequest_obsoleted = 189;
   public static final int _modifySummaryInfoRequest = 192;
   public static final int _fetchDirectoryItemPropertiesRequest = 195;
   public static final int _fetchReportObjectInfoRequest = 197;
   public static final int _fetchReportSectionRequest = 198;
   /**
    * From 200 to 222 the only missing values are 206, 210 and 214.
    */
   public static final int _addDataSourceRequest = 200;
   public static final int _modifyAliasRequest = 201;
   public static final int _verifyDatabaseRequest = 202;
   public static final int _refreshFormulaTextRequest = 203;
   public static final int _readRecordsRequest = 204;
   public static final int _queryChartObjects = 205;
   public static final int _fetchWDFDocumentRequest = 207;
   public static final int _drillOnChart = 208;
   public static final int _drillOnMap = 209;
   public static final int _fetchPromptVars = 211;
   public static final int _getPromptConnInfos = 212;
   public static final int _setConnectionInfo = 213;
   public static final int _modifyArea = 215;
   public static final int _modifySection = 216;
   public static final int _insertSection = 217;
   public static final int _deleteSection = 218;
   public static final int _modifyReportObjectRequest = 219;
   public static final int _insertReportObjectRequest = 220;
   public static final int _deleteReportObjectRequest = 221;
   public static final int _moveReportObjectRequest = 222;
   /**
    * No code lies between 222 and 249, or between 252 and 261. Values in those ranges throw in
    * from_int.
    */
   public static final int _hasSavedData = 249;
   public static final int _setTableLocation = 250;
   public static final int _fetchSubreportNames = 251;
   public static final int _fetchSubreportDatabase = 252;
   /**
    * 261 through 276 are consecutive, then 277 and 278 are skipped. From 279 the codes run without
    * gaps up to the last one.
    */
   public static final int _fetchReportContents = 261;
   public static final int _fetchReportPart = 262;
   public static final int _drillReportPart = 263;
   public static final int _addGroupAreaPair = 264;
   public static final int _removeGroupAreaPair = 265;
   public static final int _moveGroupAreaPair = 266;
   public static final int _fetchReportInfoRequest = 267;
   public static final int _modifyParameterFieldCurrentValuesRequest = 268;
   public static final int _insertResultFieldObjectRequest = 269;
   public static final int _deleteResultFieldObjectRequest = 270;
   public static final int _navigateToReportPartRequest = 271;
   public static final int _setDataSourceRequest = 272;
   public static final int _getTriggeredAlertsRequest = 273;
   public static final int _getAgentInfoRequest = 274;
   public static final int _fetchCustomFunctions = 275;
   public static final int _modifyCustomFunctionRequest = 276;
   public static final int _modifyViewTimeSelectionFormulaRequest = 279;
   public static final int _testTableConnectivity = 280;
   public static final int _modifyPrintOptions = 281;
   public static final int _fetchSubreportContents = 282;
   public static final int _importPicture = 283;
   public static final int _importSubreport = 284;
   public static final int _startPrompting = 285;
   public static final int _processPrompting = 286;
   public static final int _getParameterPromptingInfo = 287;
   public static final int _resolveParameterPromptingResult = 288;
   public static final int _replaceConnection = 289;
   public static final int _getSavedExportOptions = 290;
   public static final int _setSavedExportOptions = 291;
   public static final int _addRunningTotalFieldRequest = 292;
   public static final int _removeRunningTotalFieldRequest = 293;
   public static final int _modifyRunningTotalFieldRequest = 294;
   public static final int _addTableJoinRequest = 295;
   public static final int _removeTableJoinRequest = 296;
   public static final int _modifyTableJoinRequest = 297;
   public static final int _addCustomFunctionRequest = 298;
   public static final int _removeCustomFunctionRequest = 299;
   public static final int _modifyFieldNameRequest = 300;
   public static final int _checkFormulaRequest = 301;
   public static final int _formulaLanguageRequest = 302;
   public static final int _renameCustomFunctionRequest = 303;
   public static final int _addGroupSortRequest = 304;
   public static final int _removeGroupSortRequest = 305;
   public static final int _modifyGroupSortRequest = 306;
   public static final int _reorderObjectRequest = 307;
   public static final int _reorderSectionRequest = 308;
   public static final int _queryServerCapabilitiesRequest = 309;
   public static final int _insertCrossTabGroupRequest = 310;
   public static final int _removeCrossTabGroupRequest = 311;
   public static final int _modifyCrossTabGroupRequest = 312;
   public static final int _modifyEmbeddedObjectRequest = 313;
   public static final int _insertCrossTabSummaryRequest = 314;
   public static final int _modifyCrossTabSummaryRequest = 315;
   public static final int _removeCrossTabSummaryRequest = 316;
   public static final int _modifyCrossTabGroupFormatRequest = 317;
   public static final int _modifyCrossTabFormatRequest = 318;
   public static final int _pivotRequest = 319;
   public static final int _moveCrossTabGroupRequest = 320;
   public static final int _moveCrossTabSummaryRequest = 321;
   public static final int _insertCrossTabObjectRequest = 322;
   public static final int _querySubreportDocument = 323;
   public static final int _mapFieldsRequest = 324;
   public static final int _renderTextObjectRequest = 325;
   public static final int _fetchBlobFieldAttributes = 326;
   public static final int _fetchUnsupportedFeatures = 327;
   public static final int _verifyDatabaseWithFieldMapping = 328;
   public static final int _fetchDesignerProperties = 329;
   public static final int _modifyDesignerProperties = 330;
   /**
    * 331 is the highest code. from_int throws for any value above it and for any value below -1.
    */
   public static final int _modifyJNDIOptionalName = 331;
   /**
    * The instances are built in the textual order of these declarations when the class
    * initializes. Their arguments are literals, not references to the int constants above.
    * Altering a code therefore means editing the int constant, this literal, the from_int case and
    * the toString case together; otherwise the int constant and the object will disagree.
    */
   public static final RequestID nullServerAction = new RequestID(-1);
   public static final RequestID checkRequestStatus = new RequestID(0);
   public static final RequestID cancelRequest = new RequestID(1);
   public static final RequestID compoundRequest = new RequestID(2);
   public static final RequestID createServerAgent = new RequestID(3);
   public static final RequestID closeServerAgent = new RequestID(4);
   /**
    * lastID is an ordinary instance like the others: value() gives 100, toString gives "lastID",
    * and from_int(100) returns this object.
    */
   public static final RequestID lastID = new RequestID(100);
   public static final RequestID fetchConnectionDirectoryRequest = new RequestID(101);
   public static final RequestID fetchDataDocumentRequest = new RequestID(103);
   public static final RequestID fetchCubeViewDocumentRequest = new RequestID(104);
   public static final RequestID createDataDocumentRequest = new RequestID(105);
   public static final RequestID createCubeViewDocumentRequest = new RequestID(106);
   public static final RequestID fetchTotallerNodeRequest = new RequestID(107);
   public static final RequestID fetchRowsetRequest = new RequestID(108);
   public static final RequestID addTableRequest = new RequestID(109);
   public static final RequestID removeTableRequest = new RequestID(110);
   public static final RequestID addTableLinkRequest = new RequestID(111);
   public static final RequestID removeTableLinkRequest = new RequestID(112);
   public static final RequestID modifyTableLinkRequest = new RequestID(113);
   public static final RequestID addResultFieldRequest = new RequestID(114);
   public static final RequestID removeResultFieldRequest = new RequestID(115);
   public static final RequestID reorderResultFieldRequest = new RequestID(116);
   public static final RequestID modifyResultFieldRequest = new RequestID(117);
   public static final RequestID addGroupRequest = new RequestID(118);
   public static final RequestID removeGroupRequest = new RequestID(119);
   public static final RequestID reorderGroupRequest = new RequestID(120);
   public static final RequestID modifyGroupRequest = new RequestID(121);
   public static final RequestID addRecordSortRequest = new RequestID(122);
   public static final RequestID removeRecordSortRequest = new RequestID(123);
   public static final RequestID reorderRecordSortRequest = new RequestID(124);
   public static final RequestID modifyRecordSortRequest = new RequestID(125);
   public static final RequestID modifyRecordFilterRequest = new RequestID(126);
   public static final RequestID modifyGroupFilterRequest = new RequestID(127);
   public static final RequestID fetchReportPageRequest = new RequestID(128);
   public static final RequestID fetchReportTotallerRequest = new RequestID(129);
   public static final RequestID fetchReportNavigationInfoRequest = new RequestID(130);
   public static final RequestID fetchReportLastPageRequest = new RequestID(131);
   public static final RequestID fetchReportSearchInfoRequest = new RequestID(132);
   public static final RequestID fetchReportDrillDownChartInfoRequest = new RequestID(133);
   public static final RequestID fetchReportExportRequest = new RequestID(134);
   public static final RequestID fetchDirectoryItemChildrenRequest = new RequestID(135);
   public static final RequestID freeDirectoryRequest = new RequestID(136);
   public static final RequestID fetchBrowseDataRequest = new RequestID(137);
   public static final RequestID fetchSearchResultRequest = new RequestID(138);
   public static final RequestID addParameterFieldRequest = new RequestID(139);
   public static final RequestID removeParameterFieldRequest = new RequestID(140);
   public static final RequestID modifyParameterFieldRequest = new RequestID(141);
   public static final RequestID addFormulaFieldRequest = new RequestID(142);
   public static final RequestID removeFormulaFieldRequest = new RequestID(143);
   public static final RequestID modifyFormulaFieldRequest = new RequestID(144);
   public static final RequestID fetchSimpleTotallerNodeRequest = new RequestID(145);
   public static final RequestID saveAsDataDocumentRequest = new RequestID(146);
   public static final RequestID saveDataDocumentRequest = new RequestID(147);
   public static final RequestID changeReportObjectBounds = new RequestID(148);
   public static final RequestID closeDataDocumentRequest = new RequestID(149);
   public static final RequestID autoFormatReport = new RequestID(150);
   public static final RequestID fetchSQLFunctionsRequest = new RequestID(151);
   public static final RequestID setSQLLogonInfoRequest = new RequestID(152);
   public static final RequestID fetchFormulaFunctionsRequest = new RequestID(153);
   public static final RequestID verifyLogon = new RequestID(154);
   public static final RequestID getDefaultSetting = new RequestID(155);
   public static final RequestID modifyReportDocumentOptions = new RequestID(156);
   public static final RequestID changeReportSection = new RequestID(158);
   public static final RequestID modifyReportSectionRequest = new RequestID(159);
   public static final RequestID fetchReportDefinitionRequest = new RequestID(160);
   public static final RequestID searchReportRecordRequest = new RequestID(161);
   public static final RequestID refreshData = new RequestID(163);
   public static final RequestID createChartObject = new RequestID(165);
   public static final RequestID fetchReportDrillDownMapInfoRequest = new RequestID(168);
   public static final RequestID fetchSQLStatementRequest = new RequestID(169);
   public static final RequestID checkFormulaFieldRequest = new RequestID(170);
   public static final RequestID verifyClientVersion = new RequestID(172);
   public static final RequestID openAttachedDataDocumentRequest = new RequestID(173);
   public static final RequestID saveAttachedDocumentRequest = new RequestID(174);
   public static final RequestID removeReportObject = new RequestID(175);
   public static final RequestID fetchConnectionTablesRequest = new RequestID(176);
   public static final RequestID fetchConnectionTableDetailInfoRequest = new RequestID(177);
   public static final RequestID fetchCubeDataInfoRequest = new RequestID(178);
   public static final RequestID saveCubeViewDocumentRequest = new RequestID(180);
   public static final RequestID insertTextObjectRequest = new RequestID(182);
   public static final RequestID insertFieldObjectRequest = new RequestID(183);
   public static final RequestID changeReportSectionExRequest = new RequestID(185);
   public static final RequestID insertSpecialFieldRequest = new RequestID(186);
   public static final RequestID modifyReportObjectRequest_obsoleted = new RequestID(189);
   public static final RequestID modifySummaryInfoRequest = new RequestID(192);
   public static final RequestID fetchDirectoryItemPropertiesRequest = new RequestID(195);
   public static final RequestID fetchReportObjectInfoRequest = new RequestID(197);
   public static final RequestID fetchReportSectionRequest = new RequestID(198);
   /**
    * setDataSourceRequest is declared here, ahead of the 200-range instances, although its code is
    * 272. Declaration order only decides initialization order. Lookups go through the numeric
    * switches, so from_int(272) still returns this object.
    */
   public static final RequestID setDataSourceRequest = new RequestID(272);
   public static final RequestID addDataSourceRequest = new RequestID(200);
   public static final RequestID modifyAliasRequest = new RequestID(201);
   public static final RequestID verifyDatabaseRequest = new RequestID(202);
   public static final RequestID refreshFormulaTextRequest = new RequestID(203);
   public static final RequestID readRecordsRequest = new RequestID(204);
   public static final RequestID queryChartObjects = new RequestID(205);
   public static final RequestID fetchWDFDocumentRequest = new RequestID(207);
   public static final RequestID drillOnChart = new RequestID(208);
   public static final RequestID drillOnMap = new RequestID(209);
   public static final RequestID fetchPromptVars = new RequestID(211);
   public static final RequestID getPromptConnInfos = new RequestID(212);
   /**
    * modifyPrintOptions (281) is likewise declared out of numeric order, between 212 and 213. This
    * has no effect on from_int or toString, which both select by number.
    */
   public static final RequestID modifyPrintOptions = new RequestID(281);
   public static final RequestID setConnectionInfo = new RequestID(213);
   public static final RequestID modifyArea = new RequestID(215);
   public static final RequestID modifySection = new RequestID(216);
   public static final RequestID insertSection = new RequestID(217);
   public static final RequestID deleteSection = new RequestID(218);
   public static final RequestID modifyReportObjectRequest = new RequestID(219);
   public static final RequestID insertReportObjectRequest = new RequestID(220);
   public static final RequestID deleteReportObjectRequest = new RequestID(221);
   public static final RequestID moveReportObjectRequest = new RequestID(222);
   public static final RequestID hasSavedData = new RequestID(249);
   public static final RequestID setTableLocation = new RequestID(250);
   public static final RequestID fetchSubreportNames = new RequestID(251);
   public static final RequestID fetchSubreportDatabase = new RequestID(252);
   public static final RequestID fetchReportContents = new RequestID(261);
   public static final RequestID fetchReportPart = new RequestID(262);
   public static final RequestID drillReportPart = new RequestID(263);
   public static final RequestID addGroupAreaPair = new RequestID(264);
   public static final RequestID removeGroupAreaPair = new RequestID(265);
   public static final RequestID moveGroupAreaPair = new RequestID(266);
   public static final RequestID fetchReportInfoRequest = new RequestID(267);
   public static final RequestID modifyParameterFieldCurrentValuesRequest = new RequestID(268);
   public static final RequestID insertResultFieldObjectRequest = new RequestID(269);
   public static final RequestID deleteResultFieldObjectRequest = new RequestID(270);
   public static final RequestID navigateToReportPartRequest = new RequestID(271);
   public static final RequestID getTriggeredAlertsRequest = new RequestID(273);
   public static final RequestID getAgentInfoRequest = new RequestID(274);
   public static final RequestID fetchCustomFunctions = new RequestID(275);
   public static final RequestID modifyCustomFunctionRequest = new RequestID(276);
   public static final RequestID modifyViewTimeSelectionFormulaRequest = new RequestID(279);
   public static final RequestID testTableConnectivity = new RequestID(280);
   public static final RequestID fetchSubreportContents = new RequestID(282);
   public static final RequestID importPicture = new RequestID(283);
   public static final RequestID importSubreport = new RequestID(284);
   public static final RequestID startPrompting = new RequestID(285);
   public static final RequestID processPrompting = new RequestID(286);
   public static final RequestID getParameterPromptingInfo = new RequestID(287);
   public static final RequestID resolveParameterPromptingResult = new RequestID(288);
   public static final RequestID replaceConnection = new RequestID(289);
   public static final RequestID getSavedExportOptions = new RequestID(290);
   public static final RequestID setSavedExportOptions = new RequestID(291);
   public static final RequestID addRunningTotalFieldRequest = new RequestID(292);
   public static final RequestID removeRunningTotalFieldRequest = new RequestID(293);
   public static final RequestID modifyRunningTotalFieldRequest = new RequestID(294);
   public static final RequestID addTableJoinRequest = new RequestID(295);
   public static final RequestID removeTableJoinRequest = new RequestID(296);
   public static final RequestID modifyTableJoinRequest = new RequestID(297);
   public static final RequestID addCustomFunctionRequest = new RequestID(298);
   public static final RequestID removeCustomFunctionRequest = new RequestID(299);
   public static final RequestID modifyFieldNameRequest = new RequestID(300);
   public static final RequestID checkFormulaRequest = new RequestID(301);
   public static final RequestID formulaLanguageRequest = new RequestID(302);
   public static final RequestID renameCustomFunctionRequest = new RequestID(303);
   public static final RequestID addGroupSortRequest = new RequestID(304);
   public static final RequestID removeGroupSortRequest = new RequestID(305);
   public static final RequestID modifyGroupSortRequest = new RequestID(306);
   public static final RequestID reorderObjectRequest = new RequestID(307);
   public static final RequestID reorderSectionRequest = new RequestID(308);
   public static final RequestID queryServerCapabilitiesRequest = new RequestID(309);
   public static final RequestID insertCrossTabGroupRequest = new RequestID(310);
   public static final RequestID removeCrossTabGroupRequest = new RequestID(311);
   public static final RequestID modifyCrossTabGroupRequest = new RequestID(312);
   public static final RequestID modifyEmbeddedObjectRequest = new RequestID(313);
   public static final RequestID insertCrossTabSummaryRequest = new RequestID(314);
   public static final RequestID modifyCrossTabSummaryRequest = new RequestID(315);
   public static final RequestID removeCrossTabSummaryRequest = new RequestID(316);
   /**
    * The cross-tab entries here are declared in the order 321, 318, 317, 320, 319. As with the
    * other out-of-order fields, the switches key on the number, so this order has no effect on
    * lookups.
    */
   public static final RequestID moveCrossTabSummaryRequest = new RequestID(321);
   public static final RequestID modifyCrossTabFormatRequest = new RequestID(318);
   public static final RequestID modifyCrossTabGroupFormatRequest = new RequestID(317);
   public static final RequestID moveCrossTabGroupRequest = new RequestID(320);
   public static final RequestID pivotRequest = new RequestID(319);
   public static final RequestID insertCrossTabObjectRequest = new RequestID(322);
   public static final RequestID querySubreportDocument = new RequestID(323);
   public static final RequestID mapFieldsRequest = new RequestID(324);
   public static final RequestID renderTextObjectRequest = new RequestID(325);
   public static final RequestID fetchBlobFieldAttributes = new RequestID(326);
   public static final RequestID fetchUnsupportedFeatures = new RequestID(327);
   public static final RequestID verifyDatabaseWithFieldMapping = new RequestID(328);
   public static final RequestID fetchDesignerProperties = new RequestID(329);
   public static final RequestID modifyDesignerProperties = new RequestID(330);
   /**
    * The last instance; its 331 is also the last case in both switches below.
    */
   public static final RequestID modifyJNDIOptionalName = new RequestID(331);

   /**
    * Private so that the static fields above are the complete set of RequestID objects. from_int
    * can only select among them, never allocate, which is what lets callers rely on == between a
    * decoded ID and a named constant.
    */
   private RequestID(int value) {
      this._value = value;
   }

   /**
    * Turns a raw int into its shared instance through one switch, returning a static field rather
    * than constructing anything. For example, from_int(128) returns fetchReportPageRequest, and
    * from_int(x.value()) returns x itself for the declared instances. Codes without a case, such
    * as 5, 102, 223 or 400, reach the default and throw instead of returning null.
    */
   public static final RequestID from_int(int value) {
      switch(value) {
      // A negative case label is legal. -1 is handled like any other code and yields the
      // nullServerAction instance, not null.
      case -1:
         return nullServerAction;
      // 0 maps to a real instance, so a zero value is accepted here and never reaches the default.
      case 0:
         return checkRequestStatus;
      case 1:
         return cancelRequest;
      case 2:
         return compoundRequest;
      case 3:
         return createServerAgent;
      case 4:
         return closeServerAgent;
      // 100 is accepted even though it sits alone between 4 and 101. Both 99 and 102 fall through
      // to the default.
      case 100:
         return lastID;
      // There is no case for 102, so that value reaches the default and throws.
      case 101:
         return fetchConnectionDirectoryRequest;
      case 103:
         return fetchDataDocumentRequest;
      case 104:
         return fetchCubeViewDocumentRequest;
      case 105:
         return createDataDocumentRequest;
      case 106:
         return createCubeViewDocumentRequest;
      case 107:
         return fetchTotallerNodeRequest;
      case 108:
         return fetchRowsetRequest;
      case 109:
         return addTableRequest;
      case 110:
         return removeTableRequest;
      case 111:
         return addTableLinkRequest;
      case 112:
         return removeTableLinkRequest;
      case 113:
         return modifyTableLinkRequest;
      case 114:
         return addResultFieldRequest;
      case 115:
         return removeResultFieldRequest;
      case 116:
         return reorderResultFieldRequest;
      case 117:
         return modifyResultFieldRequest;
      case 118:
         return addGroupRequest;
      case 119:
         return removeGroupRequest;
      case 120:
         return reorderGroupRequest;
      case 121:
         return modifyGroupRequest;
      case 122:
         return addRecordSortRequest;
      case 123:
         return removeRecordSortRequest;
      case 124:
         return reorderRecordSortRequest;
      case 125:
         return modifyRecordSortRequest;
      case 126:
         return modifyRecordFilterRequest;
      case 127:
         return modifyGroupFilterRequest;
      case 128:
         return fetchReportPageRequest;
      case 129:
         return fetchReportTotallerRequest;
      case 130:
         return fetchReportNavigationInfoRequest;
      case 131:
         return fetchReportLastPageRequest;
      case 132:
         return fetchReportSearchInfoRequest;
      case 133:
         return fetchReportDrillDownChartInfoRequest;
      case 134:
         return fetchReportExportRequest;
      case 135:
         return fetchDirectoryItemChildrenRequest;
      case 136:
         return freeDirectoryRequest;
      case 137:
         return fetchBrowseDataRequest;
      case 138:
         return fetchSearchResultRequest;
      case 139:
         return addParameterFieldRequest;
      case 140:
         return removeParameterFieldRequest;
      case 141:
         return modifyParameterFieldRequest;
      case 142:
         return addFormulaFieldRequest;
      case 143:
         return removeFormulaFieldRequest;
      case 144:
         return modifyFormulaFieldRequest;
      case 145:
         return fetchSimpleTotallerNodeRequest;
      case 146:
         return saveAsDataDocumentRequest;
      case 147:
         return saveDataDocumentRequest;
      case 148:
         return changeReportObjectBounds;
      case 149:
         return closeDataDocumentRequest;
      case 150:
         return autoFormatReport;
      case 151:
         return fetchSQLFunctionsRequest;
      case 152:
         return setSQLLogonInfoRequest;
      case 153:
         return fetchFormulaFunctionsRequest;
      case 154:
         return verifyLogon;
      case 155:
         return getDefaultSetting;
      case 156:
         return modifyReportDocumentOptions;
      // 157 has no case and goes to the default like every other unlisted code.
      case 158:
         return changeReportSection;
      case 159:
         return modifyReportSectionRequest;
      case 160:
         return fetchReportDefinitionRequest;
      case 161:
         return searchReportRecordRequest;
      case 163:
         return refreshData;
      case 165:
         return createChartObject;
      case 168:
         return fetchReportDrillDownMapInfoRequest;
      case 169:
         return fetchSQLStatementRequest;
      case 170:
         return checkFormulaFieldRequest;
      case 172:
         return verifyClientVersion;
      case 173:
         return openAttachedDataDocumentRequest;
      case 174:
         return saveAttachedDocumentRequest;
      case 175:
         return removeReportObject;
      case 176:
         return fetchConnectionTablesRequest;
      case 177:
         return fetchConnectionTableDetailInfoRequest;
      case 178:
         return fetchCubeDataInfoRequest;
      case 180:
         return saveCubeViewDocumentRequest;
      case 182:
         return insertTextObjectRequest;
      case 183:
         return insertFieldObjectRequest;
      case 185:
         return changeReportSectionExRequest;
      case 186:
         return insertSpecialFieldRequest;
      // Maps 189 to the _obsoleted instance, which stays a distinct object from the 219 instance
      // returned further down.
      case 189:
         return modifyReportObjectRequest_obsoleted;
      case 192:
         return modifySummaryInfoRequest;
      case 195:
         return fetchDirectoryItemPropertiesRequest;
      case 197:
         return fetchReportObjectInfoRequest;
      case 198:
         return fetchReportSectionRequest;
      case 200:
         return addDataSourceRequest;
      case 201:
         return modifyAliasRequest;
      case 202:
         return verifyDatabaseRequest;
      case 203:
         return refreshFormulaTextRequest;
      case 204:
         return readRecordsRequest;
      case 205:
         return queryChartObjects;
      case 207:
         return fetchWDFDocumentRequest;
      case 208:
         return drillOnChart;
      case 209:
         return drillOnMap;
      case 211:
         return fetchPromptVars;
      case 212:
         return getPromptConnInfos;
      case 213:
         return setConnectionInfo;
      case 215:
         return modifyArea;
      case 216:
         return modifySection;
      case 217:
         return insertSection;
      case 218:
         return deleteSection;
      case 219:
         return modifyReportObjectRequest;
      case 220:
         return insertReportObjectRequest;
      case 221:
         return deleteReportObjectRequest;
      case 222:
         return moveReportObjectRequest;
      // Values from 223 to 248 have no case and throw; 249 resumes the list.
      case 249:
         return hasSavedData;
      case 250:
         return setTableLocation;
      case 251:
         return fetchSubreportNames;
      case 252:
         return fetchSubreportDatabase;
      case 261:
         return fetchReportContents;
      case 262:
         return fetchReportPart;
      case 263:
         return drillReportPart;
      case 264:
         return addGroupAreaPair;
      case 265:
         return removeGroupAreaPair;
      case 266:
         return moveGroupAreaPair;
      case 267:
         return fetchReportInfoRequest;
      case 268:
         return modifyParameterFieldCurrentValuesRequest;
      case 269:
         return insertResultFieldObjectRequest;
      case 270:
         return deleteResultFieldObjectRequest;
      case 271:
         return navigateToReportPartRequest;
      // 272 resolves to setDataSourceRequest here even though that field is declared among the 198
      // and 200 entries. The case order follows the numbers, not the field order.
      case 272:
         return setDataSourceRequest;
      case 273:
         return getTriggeredAlertsRequest;
      case 274:
         return getAgentInfoRequest;
      case 275:
         return fetchCustomFunctions;
      case 276:
         return modifyCustomFunctionRequest;
      case 279:
         return modifyViewTimeSelectionFormulaRequest;
      case 280:
         return testTableConnectivity;
      // 281 is placed numerically here although modifyPrintOptions is declared near 212. Field
      // position does not matter to the switch.
      case 281:
         return modifyPrintOptions;
      case 282:
         return fetchSubreportContents;
      case 283:
         return importPicture;
      case 284:
         return importSubreport;
      case 285:
         return startPrompting;
      case 286:
         return processPrompting;
      case 287:
         return getParameterPromptingInfo;
      case 288:
         return resolveParameterPromptingResult;
      case 289:
         return replaceConnection;
      case 290:
         return getSavedExportOptions;
      case 291:
         return setSavedExportOptions;
      case 292:
         return addRunningTotalFieldRequest;
      case 293:
         return removeRunningTotalFieldRequest;
      case 294:
         return modifyRunningTotalFieldRequest;
      case 295:
         return addTableJoinRequest;
      case 296:
         return removeTableJoinRequest;
      case 297:
         return modifyTableJoinRequest;
      case 298:
         return addCustomFunctionRequest;
      case 299:
         return removeCustomFunctionRequest;
      case 300:
         return modifyFieldNameRequest;
      case 301:
         return checkFormulaRequest;
      case 302:
         return formulaLanguageRequest;
      case 303:
         return renameCustomFunctionRequest;
      case 304:
         return addGroupSortRequest;
      case 305:
         return removeGroupSortRequest;
      case 306:
         return modifyGroupSortRequest;
      case 307:
         return reorderObjectRequest;
      case 308:
         return reorderSectionRequest;
      case 309:
         return queryServerCapabilitiesRequest;
      case 310:
         return insertCrossTabGroupRequest;
      case 311:
         return removeCrossTabGroupRequest;
      case 312:
         return modifyCrossTabGroupRequest;
      case 313:
         return modifyEmbeddedObjectRequest;
      case 314:
         return insertCrossTabSummaryRequest;
      case 315:
         return modifyCrossTabSummaryRequest;
      case 316:
         return removeCrossTabSummaryRequest;
      case 317:
         return modifyCrossTabGroupFormatRequest;
      case 318:
         return modifyCrossTabFormatRequest;
      case 319:
         return pivotRequest;
      case 320:
         return moveCrossTabGroupRequest;
      // 317 to 321 appear in numeric order here, unlike their field declarations. Each maps to the
      // field built with the matching literal.
      case 321:
         return moveCrossTabSummaryRequest;
      case 322:
         return insertCrossTabObjectRequest;
      case 323:
         return querySubreportDocument;
      case 324:
         return mapFieldsRequest;
      case 325:
         return renderTextObjectRequest;
      case 326:
         return fetchBlobFieldAttributes;
      case 327:
         return fetchUnsupportedFeatures;
      case 328:
         return verifyDatabaseWithFieldMapping;
      case 329:
         return fetchDesignerProperties;
      case 330:
         return modifyDesignerProperties;
      case 331:
         return modifyJNDIOptionalName;
      // Reached for every int that has no case: 5 to 99, the gaps noted at the constants, anything
      // below -1 and anything above 331. The exception is unchecked and carries no message. A
      // caller decoding a code received from elsewhere therefore sees a runtime failure unless it
      // catches IndexOutOfBoundsException or checks the value first.
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Returns the code passed to the constructor. For any instance x, from_int(x.value()) yields x,
    * so the int form can be stored or sent and later turned back into the same object.
    */
   public int value() {
      return this._value;
   }

   /**
    * Returns the name of the static field that holds the instance; the name is chosen by switching
    * on the code, not stored in the object. The cases cover the same codes as from_int, so for the
    * declared instances the default is not reached. An instance added without a case here would
    * make toString throw, which would also break string concatenation or logging of that instance.
    */
   public String toString() {
      switch(this._value) {
      // Names come back without the underscore the int constants carry, matching the RequestID
      // field rather than the int field. For example, -1 gives "nullServerAction".
      case -1:
         return "nullServerAction";
      case 0:
         return "checkRequestStatus";
      case 1:
         return "cancelRequest";
      case 2:
         return "compoundRequest";
      case 3:
         return "createServerAgent";
      case 4:
         return "closeServerAgent";
      // 100 gives "lastID", consistent with from_int(100) returning the lastID instance.
      case 100:
         return "lastID";
      case 101:
         return "fetchConnectionDirectoryRequest";
      case 103:
         return "fetchDataDocumentRequest";
      case 104:
         return "fetchCubeViewDocumentRequest";
      case 105:
         return "createDataDocumentRequest";
      case 106:
         return "createCubeViewDocumentRequest";
      case 107:
         return "fetchTotallerNodeRequest";
      case 108:
         return "fetchRowsetRequest";
      case 109:
         return "addTableRequest";
      case 110:
         return "removeTableRequest";
      case 111:
         return "addTableLinkRequest";
      case 112:
         return "removeTableLinkRequest";
      case 113:
         return "modifyTableLinkRequest";
      case 114:
         return "addResultFieldRequest";
      case 115:
         return "removeResultFieldRequest";
      case 116:
         return "reorderResultFieldRequest";
      case 117:
         return "modifyResultFieldRequest";
      case 118:
         return "addGroupRequest";
      case 119:
         return "removeGroupRequest";
      case 120:
         return "reorderGroupRequest";
      case 121:
         return "modifyGroupRequest";
      case 122:
         return "addRecordSortRequest";
      case 123:
         return "removeRecordSortRequest";
      case 124:
         return "reorderRecordSortRequest";
      case 125:
         return "modifyRecordSortRequest";
      case 126:
         return "modifyRecordFilterRequest";
      case 127:
         return "modifyGroupFilterRequest";
      case 128:
         return "fetchReportPageRequest";
      case 129:
         return "fetchReportTotallerRequest";
      case 130:
         return "fetchReportNavigationInfoRequest";
      case 131:
         return "fetchReportLastPageRequest";
      case 132:
         return "fetchReportSearchInfoRequest";
      case 133:
         return "fetchReportDrillDownChartInfoRequest";
      case 134:
         return "fetchReportExportRequest";
      case 135:
         return "fetchDirectoryItemChildrenRequest";
      case 136:
         return "freeDirectoryRequest";
      case 137:
         return "fetchBrowseDataRequest";
      case 138:
         return "fetchSearchResultRequest";
      case 139:
         return "addParameterFieldRequest";
      case 140:
         return "removeParameterFieldRequest";
      case 141:
         return "modifyParameterFieldRequest";
      case 142:
         return "addFormulaFieldRequest";
      case 143:
         return "removeFormulaFieldRequest";
      case 144:
         return "modifyFormulaFieldRequest";
      case 145:
         return "fetchSimpleTotallerNodeRequest";
      case 146:
         return "saveAsDataDocumentRequest";
      case 147:
         return "saveDataDocumentRequest";
      case 148:
         return "changeReportObjectBounds";
      case 149:
         return "closeDataDocumentRequest";
      case 150:
         return "autoFormatReport";
      case 151:
         return "fetchSQLFunctionsRequest";
      case 152:
         return "setSQLLogonInfoRequest";
      case 153:
         return "fetchFormulaFunctionsRequest";
      case 154:
         return "verifyLogon";
      case 155:
         return "getDefaultSetting";
      case 156:
         return "modifyReportDocumentOptions";
      case 158:
         return "changeReportSection";
      case 159:
         return "modifyReportSectionRequest";
      case 160:
         return "fetchReportDefinitionRequest";
      case 161:
         return "searchReportRecordRequest";
      case 163:
         return "refreshData";
      case 165:
         return "createChartObject";
      case 168:
         return "fetchReportDrillDownMapInfoRequest";
      case 169:
         return "fetchSQLStatementRequest";
      case 170:
         return "checkFormulaFieldRequest";
      case 172:
         return "verifyClientVersion";
      case 173:
         return "openAttachedDataDocumentRequest";
      case 174:
         return "saveAttachedDocumentRequest";
      case 175:
         return "removeReportObject";
      case 176:
         return "fetchConnectionTablesRequest";
      case 177:
         return "fetchConnectionTableDetailInfoRequest";
      case 178:
         return "fetchCubeDataInfoRequest";
      case 180:
         return "saveCubeViewDocumentRequest";
      case 182:
         return "insertTextObjectRequest";
      case 183:
         return "insertFieldObjectRequest";
      case 185:
         return "changeReportSectionExRequest";
      case 186:
         return "insertSpecialFieldRequest";
      // Keeps the _obsoleted suffix, so 189 and 219 produce different strings and log output can
      // tell the two instances apart.
      case 189:
         return "modifyReportObjectRequest_obsoleted";
      case 192:
         return "modifySummaryInfoRequest";
      case 195:
         return "fetchDirectoryItemPropertiesRequest";
      case 197:
         return "fetchReportObjectInfoRequest";
      case 198:
         return "fetchReportSectionRequest";
      case 200:
         return "addDataSourceRequest";
      case 201:
         return "modifyAliasRequest";
      case 202:
         return "verifyDatabaseRequest";
      case 203:
         return "refreshFormulaTextRequest";
      case 204:
         return "readRecordsRequest";
      case 205:
         return "queryChartObjects";
      case 207:
         return "fetchWDFDocumentRequest";
      case 208:
         return "drillOnChart";
      case 209:
         return "drillOnMap";
      case 211:
         return "fetchPromptVars";
      case 212:
         return "getPromptConnInfos";
      case 213:
         return "setConnectionInfo";
      case 215:
         return "modifyArea";
      case 216:
         return "modifySection";
      case 217:
         return "insertSection";
      case 218:
         return "deleteSection";
      case 219:
         return "modifyReportObjectRequest";
      case 220:
         return "insertReportObjectRequest";
      case 221:
         return "deleteReportObjectRequest";
      case 222:
         return "moveReportObjectRequest";
      case 249:
         return "hasSavedData";
      case 250:
         return "setTableLocation";
      case 251:
         return "fetchSubreportNames";
      case 252:
         return "fetchSubreportDatabase";
      case 261:
         return "fetchReportContents";
      case 262:
         return "fetchReportPart";
      case 263:
         return "drillReportPart";
      case 264:
         return "addGroupAreaPair";
      case 265:
         return "removeGroupAreaPair";
      case 266:
         return "moveGroupAreaPair";
      case 267:
         return "fetchReportInfoRequest";
      case 268:
         return "modifyParameterFieldCurrentValuesRequest";
      case 269:
         return "insertResultFieldObjectRequest";
      case 270:
         return "deleteResultFieldObjectRequest";
      case 271:
         return "navigateToReportPartRequest";
      // 272 yields "setDataSourceRequest" from its numeric position here, just as in from_int,
      // regardless of where the field is declared.
      case 272:
         return "setDataSourceRequest";
      case 273:
         return "getTriggeredAlertsRequest";
      case 274:
         return "getAgentInfoRequest";
      case 275:
         return "fetchCustomFunctions";
      case 276:
         return "modifyCustomFunctionRequest";
      case 279:
         return "modifyViewTimeSelectionFormulaRequest";
      case 280:
         return "testTableConnectivity";
      case 281:
         return "modifyPrintOptions";
      case 282:
         return "fetchSubreportContents";
      case 283:
         return "importPicture";
      case 284:
         return "importSubreport";
      case 285:
         return "startPrompting";
      case 286:
         return "processPrompting";
      case 287:
         return "getParameterPromptingInfo";
      case 288:
         return "resolveParameterPromptingResult";
      case 289:
         return "replaceConnection";
      case 290:
         return "getSavedExportOptions";
      case 291:
         return "setSavedExportOptions";
      case 292:
         return "addRunningTotalFieldRequest";
      case 293:
         return "removeRunningTotalFieldRequest";
      case 294:
         return "modifyRunningTotalFieldRequest";
      case 295:
         return "addTableJoinRequest";
      case 296:
         return "removeTableJoinRequest";
      case 297:
         return "modifyTableJoinRequest";
      case 298:
         return "addCustomFunctionRequest";
      case 299:
         return "removeCustomFunctionRequest";
      case 300:
         return "modifyFieldNameRequest";
      case 301:
         return "checkFormulaRequest";
      case 302:
         return "formulaLanguageRequest";
      case 303:
         return "renameCustomFunctionRequest";
      case 304:
         return "addGroupSortRequest";
      case 305:
         return "removeGroupSortRequest";
      case 306:
         return "modifyGroupSortRequest";
      case 307:
         return "reorderObjectRequest";
      case 308:
         return "reorderSectionRequest";
      case 309:
         return "queryServerCapabilitiesRequest";
      case 310:
         return "insertCrossTabGroupRequest";
      case 311:
         return "removeCrossTabGroupRequest";
      case 312:
         return "modifyCrossTabGroupRequest";
      case 313:
         return "modifyEmbeddedObjectRequest";
      case 314:
         return "insertCrossTabSummaryRequest";
      case 315:
         return "modifyCrossTabSummaryRequest";
      case 316:
         return "removeCrossTabSummaryRequest";
      case 317:
         return "modifyCrossTabGroupFormatRequest";
      case 318:
         return "modifyCrossTabFormatRequest";
      case 319:
         return "pivotRequest";
      case 320:
         return "moveCrossTabGroupRequest";
      case 321:
         return "moveCrossTabSummaryRequest";
      case 322:
         return "insertCrossTabObjectRequest";
      case 323:
         return "querySubreportDocument";
      case 324:
         return "mapFieldsRequest";
      case 325:
         return "renderTextObjectRequest";
      case 326:
         return "fetchBlobFieldAttributes";
      case 327:
         return "fetchUnsupportedFeatures";
      case 328:
         return "verifyDatabaseWithFieldMapping";
      case 329:
         return "fetchDesignerProperties";
      case 330:
         return "modifyDesignerProperties";
      case 331:
         return "modifyJNDIOptionalName";
      // Every declared instance's code has a case above, so this branch is reached only if the
      // class gains an instance without a matching name. It then throws IndexOutOfBoundsException
      // rather than falling back to a generic string.
      default:
         throw new IndexOutOfBoundsException();
      }
   }
}
