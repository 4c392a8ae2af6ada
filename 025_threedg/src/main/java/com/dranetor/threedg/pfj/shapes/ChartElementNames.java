/*
 * Static lookup tables that turn an integer element kind into a short name, an English
 * description, or a localized description read from a canvas's resources. The two description
 * methods switch on the same kinds, and getName knows more kinds than they do: it names axis, data
 * and legend labels, which the description methods send to their fallback text. The public
 * constants repeat the names and English texts, but no method reads them, so editing a constant
 * does not change what the methods return.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartCanvas;

/**
 * Holds only constants and static methods, so every lookup result depends on the kind argument
 * alone, plus the canvas resources for the localized one.
 */
public final class ChartElementNames
{
  /**
   * Names pair with descriptions by prefix, and the name texts are what getName returns; for
   * example, kind 5 gives kTitle.
   */
  public static final String TITLE_NAME = "kTitle";
  public static final String TITLE_DESCRIPTION = "Label which represents a Title annotation.";
  public static final String SUBTITLE_NAME = "kSubtitle";
  public static final String SUBTITLE_DESCRIPTION = "Label which represents a Subtitle annotation.";
  /**
   * These are kinds 1 and 2 in the lookups; the background and the frame are the only entries
   * below 6 that are not labels.
   */
  public static final String CHART_BACKGROUND_NAME = "kChartBackground";
  public static final String CHART_BACKGROUND_DESCRIPTION = "The chart background. Can be colored or filled with gradients or textures.";
  public static final String FOOTNOTE_NAME = "kFootnote";
  public static final String FOOTNOTE_DESCRIPTION = "Label which represents a Footnote annotation.";
  public static final String FRAME_NAME = "kFrame";
  public static final String FRAME_DESCRIPTION = "The chart frame. This is the frame in which a 2D chart is displayed.";
  /**
   * The pie family lives at kinds 294 to 302 in the lookups, with 301 left unnamed.
   */
  public static final String PIE_FRAME_NAME = "kPieFrame";
  public static final String PIE_FRAME_DESCRIPTION = "The pie chart frame. This is the frame in which a pie chart is displayed.";
  public static final String PIE_SLICE_LABEL_NAME = "kPieSliceLabel";
  public static final String PIE_SLICE_LABEL_DESCRIPTION = "The label which represents a pie slice value.";
  public static final String PIE_FEELER_LINE_NAME = "kPieFeelerLine";
  public static final String PIE_FEELER_LINE_DESCRIPTION = "The line which connects a pie value to the slice in question.";
  /**
   * SLICE_NAME and SLICE_ELEMENT_NAME hold the same text, and getName returns it for both kind 298
   * and kind 332, so a name does not identify a single kind.
   */
  public static final String SLICE_NAME = "kSlice";
  public static final String SLICE_DESCRIPTION = "Part of the pie that represents a single value in the series.";
  public static final String SLICE_ELEMENT_NAME = "kSlice";
  public static final String SLICE_ELEMENT_DESCRIPTION = "Part of the pie that represents a single value in the series.";
  public static final String SLICE_CRUST_NAME = "kSliceCrust";
  public static final String SLICE_CRUST_DESCRIPTION = "Part of the pie that represents the edge of the pie.";
  public static final String SLICE_RING_NAME = "kSliceRing";
  public static final String SLICE_RING_DESCRIPTION = "Part of the pie that represents the inside edge of a ring pie.";
  public static final String PIE_RING_LABEL_NAME = "kPieRingLabel";
  public static final String PIE_RING_LABEL_DESCRIPTION = "Label which represents a total value for a ring pie.";
  public static final String PIE_LABEL_NAME = "kPieLabel";
  public static final String PIE_LABEL_DESCRIPTION = "A Label for a Pie Value.";
  /**
   * Cube parts are kinds 514 to 517, the only named kinds above 512.
   */
  public static final String CUBE_FLOOR_NAME = "kCubeFloor";
  public static final String CUBE_FLOOR_DESCRIPTION = "Floor of a 3D Chart.";
  public static final String CUBE_LEFT_WALL_NAME = "kCubeLeftWall";
  public static final String CUBE_LEFT_WALL_DESCRIPTION = "Left Wall of a 3D Chart.";
  public static final String CUBE_RIGHT_WALL_NAME = "kCubeRightWall";
  public static final String CUBE_RIGHT_WALL_DESCRIPTION = "Right Wall of a 3D Chart.";
  public static final String CUBE_RISER_FACE_NAME = "kCubeRiserFace";
  public static final String CUBE_RISER_FACE_DESCRIPTION = "Riser in 3D Chart.";
  /**
   * Bar riser parts are kinds 277, 312 and 313, not a contiguous range.
   */
  public static final String BAR_RISER_NAME = "kBarRiser";
  public static final String BAR_RISER_DESCRIPTION = "A 2D Riser for a BAR Chart.";
  public static final String BAR_RISER_SIDE_NAME = "kBarRiserSide";
  public static final String BAR_RISER_SIDE_DESCRIPTION = "A 2.5D Riser Side.";
  public static final String BAR_RISER_BOTTOM_NAME = "kBarRiserBottom";
  public static final String BAR_RISER_BOTTOM_DESCRIPTION = "A 2.5D Riser Bottom.";
  /**
   * The marker name goes with REFERENCE_LINE_DESCRIPTION: kind 249 yields kReferenceLegendMarker
   * from getName and this text, trailing space included, from getDescription.
   */
  public static final String REFERENCE_LEGEND_MARKER_NAME = "kReferenceLegendMarker";
  public static final String REFERENCE_LINE_DESCRIPTION = "A Reference Line ";
  public static final String REFERENCE_LINE_LEGEND_TEXT_NAME = "kReferenceLineLegendText";
  public static final String REFERENCE_LINE_LEGEND_TEXT_DESCRIPTION = "Reference Line Legend Text";
  /**
   * These axis label names, together with the data label and legend names below, have no
   * description constants; their kinds 270, 274, 280, 284, 288, 512 and 12 to 14 get the fallback
   * text from both description methods.
   */
  public static final String O1_LABEL_NAME = "kO1Label";
  public static final String O2_LABEL_NAME = "kO2Label";
  public static final String X1_LABEL_NAME = "kX1Label";
  public static final String Y1_LABEL_NAME = "kY1Label";
  public static final String Y2_LABEL_NAME = "kY2Label";
  public static final String DATA_LABEL_NAME = "kDataLabel";
  public static final String LEGEND_AREA_NAME = "kLegendArea";
  public static final String LEGEND_MARKER_NAME = "kLegendMarker";
  public static final String LEGEND_TEXT_NAME = "kLegendText";

  /**
   * The resource key is the kind's getName text plus _DESC for every described kind except 332,
   * which uses kPieBarSlice_DESC. canvas must be non-null, because its resources field is read on
   * every path.
   */
  public static final String getLocalizedDescription(ChartCanvas canvas, int elementKind)
  {
    String description;

    // Handles exactly the same kinds as getDescription, so the localized and English lookups agree
    // on which kinds have a description.
    switch(elementKind) {
    case 1:
      description = canvas.resources.getString("kChartBackground_DESC");
      break;
    case 2:
      description = canvas.resources.getString("kFrame_DESC");
      break;
    case 3:
      description = canvas.resources.getString("kFootnote_DESC");
      break;
    case 4:
      description = canvas.resources.getString("kSubtitle_DESC");
      break;
    case 5:
      description = canvas.resources.getString("kTitle_DESC");
      break;
    case 302:
      description = canvas.resources.getString("kPieFrame_DESC");
      break;
    case 295:
      description = canvas.resources.getString("kPieSliceLabel_DESC");
      break;
    case 294:
      description = canvas.resources.getString("kPieFeelerLine_DESC");
      break;
    case 298:
      description = canvas.resources.getString("kSlice_DESC");
      break;
    case 299:
      description = canvas.resources.getString("kSliceCrust_DESC");
      break;
    case 300:
      description = canvas.resources.getString("kSliceRing_DESC");
      break;
    // Kind 332 shares the kSlice name and the English slice text with kind 298 but reads its own
    // resource key, so its localized text can differ from kind 298's.
    case 332:
      description = canvas.resources.getString("kPieBarSlice_DESC");
      break;
    case 297:
      description = canvas.resources.getString("kPieRingLabel_DESC");
      break;
    case 296:
      description = canvas.resources.getString("kPieLabel_DESC");
      break;
    case 514:
      description = canvas.resources.getString("kCubeFloor_DESC");
      break;
    case 515:
      description = canvas.resources.getString("kCubeLeftWall_DESC");
      break;
    case 516:
      description = canvas.resources.getString("kCubeRightWall_DESC");
      break;
    case 517:
      description = canvas.resources.getString("kCubeRiserFace_DESC");
      break;
    case 277:
      description = canvas.resources.getString("kBarRiser_DESC");
      break;
    case 312:
      description = canvas.resources.getString("kBarRiserSide_DESC");
      break;
    case 313:
      description = canvas.resources.getString("kBarRiserBottom_DESC");
      break;
    case 249:
      description = canvas.resources.getString("kReferenceLegendMarker_DESC");
      break;
    case 248:
      description = canvas.resources.getString("kReferenceLineLegendText_DESC");
      break;
    // These kinds have names from getName but no description, so they share the
    // kNoDescription_DESC lookup with any unlisted kind; for example, kind 284 is kY1Label.
    case 270:
    case 274:
    case 280:
    case 284:
    case 288:
    case 12:
    case 13:
    case 14:
    case 512:
    default:
      description = canvas.resources.getString("kNoDescription_DESC");
    }

    return description;
  }

  /**
   * Returns fixed English texts for the same kinds as getLocalizedDescription and needs no canvas;
   * unlisted kinds, including 0 and negative values, get No Description.
   */
  public static final String getDescription(int elementKind) {
    String description;

    switch(elementKind) {
    case 1:
      description = "The chart background. Can be colored or filled with gradients or textures.";
      break;
    case 2:
      description = "The chart frame. This is the frame in which a 2D chart is displayed.";
      break;
    case 3:
      description = "Label which represents a Footnote annotation.";
      break;
    case 4:
      description = "Label which represents a Subtitle annotation.";
      break;
    case 5:
      description = "Label which represents a Title annotation.";
      break;
    case 302:
      description = "The pie chart frame. This is the frame in which a pie chart is displayed.";
      break;
    case 295:
      description = "The label which represents a pie slice value.";
      break;
    case 294:
      description = "The line which connects a pie value to the slice in question.";
      break;
    case 298:
      description = "Part of the pie that represents a single value in the series.";
      break;
    case 299:
      description = "Part of the pie that represents the edge of the pie.";
      break;
    case 300:
      description = "Part of the pie that represents the inside edge of a ring pie.";
      break;
    case 332:
      description = "Part of the pie that represents a single value in the series.";
      break;
    case 297:
      description = "Label which represents a total value for a ring pie.";
      break;
    case 296:
      description = "A Label for a Pie Value.";
      break;
    case 514:
      description = "Floor of a 3D Chart.";
      break;
    case 515:
      description = "Left Wall of a 3D Chart.";
      break;
    case 516:
      description = "Right Wall of a 3D Chart.";
      break;
    case 517:
      description = "Riser in 3D Chart.";
      break;
    case 277:
      description = "A 2D Riser for a BAR Chart.";
      break;
    case 312:
      description = "A 2.5D Riser Side.";
      break;
    case 313:
      description = "A 2.5D Riser Bottom.";
      break;
    // The text for kind 249 ends with a space, matching REFERENCE_LINE_DESCRIPTION exactly.
    case 249:
      description = "A Reference Line ";
      break;
    case 248:
      description = "Reference Line Legend Text";
      break;
    // Named kinds without a description fall through here, so getName(270) is kO1Label while
    // getDescription(270) is No Description.
    case 270:
    case 274:
    case 280:
    case 284:
    case 288:
    case 12:
    case 13:
    case 14:
    case 512:
    default:
      description = "No Description.";
    }

    return description;
  }
  /**
   * Besides the described kinds, names the axis labels, the data label and the three legend kinds,
   * and returns No Name Available. for everything else.
   */
  public static final String getName(int elementKind) {
    String name;

    switch(elementKind) {
    case 1:
      name = "kChartBackground";
      break;
    case 2:
      name = "kFrame";
      break;
    case 3:
      name = "kFootnote";
      break;
    case 4:
      name = "kSubtitle";
      break;
    case 5:
      name = "kTitle";
      break;
    case 302:
      name = "kPieFrame";
      break;
    case 295:
      name = "kPieSliceLabel";
      break;
    case 294:
      name = "kPieFeelerLine";
      break;
    case 298:
      name = "kSlice";
      break;
    case 299:
      name = "kSliceCrust";
      break;
    case 300:
      name = "kSliceRing";
      break;
    case 332:
      name = "kSlice";
      break;
    case 297:
      name = "kPieRingLabel";
      break;
    case 296:
      name = "kPieLabel";
      break;
    case 514:
      name = "kCubeFloor";
      break;
    case 515:
      name = "kCubeLeftWall";
      break;
    case 516:
      name = "kCubeRightWall";
      break;
    case 517:
      name = "kCubeRiserFace";
      break;
    case 277:
      name = "kBarRiser";
      break;
    case 312:
      name = "kBarRiserSide";
      break;
    case 313:
      name = "kBarRiserBottom";
      break;
    case 249:
      name = "kReferenceLegendMarker";
      break;
    case 248:
      name = "kReferenceLineLegendText";
      break;
    // Axis label kinds are 270, 274, 280, 284 and 288, four apart except for the step of six from
    // 274 to 280.
    case 270:
      name = "kO1Label";
      break;
    case 274:
      name = "kO2Label";
      break;
    case 280:
      name = "kX1Label";
      break;
    case 284:
      name = "kY1Label";
      break;
    case 288:
      name = "kY2Label";
      break;
    // Legend area, marker and text are kinds 12, 13 and 14, the only named kinds between 6 and
    // 247.
    case 12:
      name = "kLegendArea";
      break;
    case 13:
      name = "kLegendMarker";
      break;
    case 14:
      name = "kLegendText";
      break;
    case 512:
      name = "kDataLabel";
      break;
    // The explicit cases from here down to 513 list the unnamed values from 6 to 513 and end at
    // the same fallback as default, so adding or removing a value here does not change its result.
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 37:
    case 38:
    case 39:
    case 40:
    case 41:
    case 42:
    case 43:
    case 44:
    case 45:
    case 46:
    case 47:
    case 48:
    case 49:
    case 50:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    case 56:
    case 57:
    case 58:
    case 59:
    case 60:
    case 61:
    case 62:
    case 63:
    case 64:
    case 65:
    case 66:
    case 67:
    case 68:
    case 69:
    case 70:
    case 71:
    case 72:
    case 73:
    case 74:
    case 75:
    case 76:
    case 77:
    case 78:
    case 79:
    case 80:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 89:
    case 90:
    case 91:
    case 92:
    case 93:
    case 94:
    case 95:
    case 96:
    case 97:
    case 98:
    case 99:
    case 100:
    case 101:
    case 102:
    case 103:
    case 104:
    case 105:
    case 106:
    case 107:
    case 108:
    case 109:
    case 110:
    case 111:
    case 112:
    case 113:
    case 114:
    case 115:
    case 116:
    case 117:
    case 118:
    case 119:
    case 120:
    case 121:
    case 122:
    case 123:
    case 124:
    case 125:
    case 126:
    case 127:
    case 128:
    case 129:
    case 130:
    case 131:
    case 132:
    case 133:
    case 134:
    case 135:
    case 136:
    case 137:
    case 138:
    case 139:
    case 140:
    case 141:
    case 142:
    case 143:
    case 144:
    case 145:
    case 146:
    case 147:
    case 148:
    case 149:
    case 150:
    case 151:
    case 152:
    case 153:
    case 154:
    case 155:
    case 156:
    case 157:
    case 158:
    case 159:
    case 160:
    case 161:
    case 162:
    case 163:
    case 164:
    case 165:
    case 166:
    case 167:
    case 168:
    case 169:
    case 170:
    case 171:
    case 172:
    case 173:
    case 174:
    case 175:
    case 176:
    case 177:
    case 178:
    case 179:
    case 180:
    case 181:
    case 182:
    case 183:
    case 184:
    case 185:
    case 186:
    case 187:
    case 188:
    case 189:
    case 190:
    case 191:
    case 192:
    case 193:
    case 194:
    case 195:
    case 196:
    case 197:
    case 198:
    case 199:
    case 200:
    case 201:
    case 202:
    case 203:
    case 204:
    case 205:
    case 206:
    case 207:
    case 208:
    case 209:
    case 210:
    case 211:
    case 212:
    case 213:
    case 214:
    case 215:
    case 216:
    case 217:
    case 218:
    case 219:
    case 220:
    case 221:
    case 222:
    case 223:
    case 224:
    case 225:
    case 226:
    case 227:
    case 228:
    case 229:
    case 230:
    case 231:
    case 232:
    case 233:
    case 234:
    case 235:
    case 236:
    case 237:
    case 238:
    case 239:
    case 240:
    case 241:
    case 242:
    case 243:
    case 244:
    case 245:
    case 246:
    case 247:
    // The list jumps from 247 to 250 because 248 and 249 are the reference line kinds named above.
    case 250:
    case 251:
    case 252:
    case 253:
    case 254:
    case 255:
    case 256:
    case 257:
    case 258:
    case 259:
    case 260:
    case 261:
    case 262:
    case 263:
    case 264:
    case 265:
    case 266:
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
    // 301 sits inside the pie range 294 to 302 but has no name.
    case 301:
    case 303:
    case 304:
    case 305:
    case 306:
    case 307:
    case 308:
    case 309:
    case 310:
    case 311:
    case 314:
    case 315:
    case 316:
    case 317:
    case 318:
    case 319:
    case 320:
    case 321:
    case 322:
    case 323:
    case 324:
    case 325:
    case 326:
    case 327:
    case 328:
    case 329:
    case 330:
    case 331:
    case 333:
    case 334:
    case 335:
    case 336:
    case 337:
    case 338:
    case 339:
    case 340:
    case 341:
    case 342:
    case 343:
    case 344:
    case 345:
    case 346:
    case 347:
    case 348:
    case 349:
    case 350:
    case 351:
    case 352:
    case 353:
    case 354:
    case 355:
    case 356:
    case 357:
    case 358:
    case 359:
    case 360:
    case 361:
    case 362:
    case 363:
    case 364:
    case 365:
    case 366:
    case 367:
    case 368:
    case 369:
    case 370:
    case 371:
    case 372:
    case 373:
    case 374:
    case 375:
    case 376:
    case 377:
    case 378:
    case 379:
    case 380:
    case 381:
    case 382:
    case 383:
    case 384:
    case 385:
    case 386:
    case 387:
    case 388:
    case 389:
    case 390:
    case 391:
    case 392:
    case 393:
    case 394:
    case 395:
    case 396:
    case 397:
    case 398:
    case 399:
    case 400:
    case 401:
    case 402:
    case 403:
    case 404:
    case 405:
    case 406:
    case 407:
    case 408:
    case 409:
    case 410:
    case 411:
    case 412:
    case 413:
    case 414:
    case 415:
    case 416:
    case 417:
    case 418:
    case 419:
    case 420:
    case 421:
    case 422:
    case 423:
    case 424:
    case 425:
    case 426:
    case 427:
    case 428:
    case 429:
    case 430:
    case 431:
    case 432:
    case 433:
    case 434:
    case 435:
    case 436:
    case 437:
    case 438:
    case 439:
    case 440:
    case 441:
    case 442:
    case 443:
    case 444:
    case 445:
    case 446:
    case 447:
    case 448:
    case 449:
    case 450:
    case 451:
    case 452:
    case 453:
    case 454:
    case 455:
    case 456:
    case 457:
    case 458:
    case 459:
    case 460:
    case 461:
    case 462:
    case 463:
    case 464:
    case 465:
    case 466:
    case 467:
    case 468:
    case 469:
    case 470:
    case 471:
    case 472:
    case 473:
    case 474:
    case 475:
    case 476:
    case 477:
    case 478:
    case 479:
    case 480:
    case 481:
    case 482:
    case 483:
    case 484:
    case 485:
    case 486:
    case 487:
    case 488:
    case 489:
    case 490:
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
    case 501:
    case 502:
    case 503:
    case 504:
    case 505:
    case 506:
    case 507:
    case 508:
    case 509:
    case 510:
    case 511:
    // Values below 1 or above 517 reach default directly and get the same text as the listed ones.
    case 513:
    default:
      // This fallback differs from getDescription's No Description. and from the
      // kNoDescription_DESC key, so a caller testing for a missing name must compare with this
      // exact string.
      name = "No Name Available.";
    }
    return name;
  }
}
