package com.dranetor.reports.common;

// String constants that give the root cause identifiers in the JRC00001235 to JRC00001646 range.
public interface RootCauseID
{
  static final String RCIJRC00001235 = "JRC00001235";

  static final String RCIJRC00001236 = "JRC00001236";

  static final String RCIJRC00001237 = "JRC00001237";

  static final String RCIJRC00001238 = "JRC00001238";

  static final String RCIJRC00001239 = "JRC00001239";

  static final String RCIJRC00001240 = "JRC00001240";

  static final String RCIJRC00001241 = "JRC00001241";

  static final String RCIJRC00001242 = "JRC00001242";

  static final String RCIJRC00001243 = "JRC00001243";

  static final String RCIJRC00001244 = "JRC00001244";

  static final String RCIJRC00001245 = "JRC00001245";

  static final String RCIJRC00001246 = "JRC00001246";

  static final String RCIJRC00001247 = "JRC00001247";

  static final String RCIJRC00001248 = "JRC00001248";

  static final String RCIJRC00001249 = "JRC00001249";

  static final String RCIJRC00001250 = "JRC00001250";

  static final String RCIJRC00001251 = "JRC00001251";

  static final String RCIJRC00001252 = "JRC00001252";

  static final String RCIJRC00001253 = "JRC00001253";

  static final String RCIJRC00001254 = "JRC00001254";

  static final String RCIJRC00001255 = "JRC00001255";

  static final String RCIJRC00001256 = "JRC00001256";

  static final String RCIJRC00001257 = "JRC00001257";

  static final String RCIJRC00001258 = "JRC00001258";

  static final String RCIJRC00001259 = "JRC00001259";

  static final String RCIJRC00001260 = "JRC00001260";

  static final String RCIJRC00001261 = "JRC00001261";

  static final String RCIJRC00001262 = "JRC00001262";

  static final String RCIJRC00001263 = "JRC00001263";

  static final String RCIJRC00001264 = "JRC00001264";

  static final String RCIJRC00001265 = "JRC00001265";

  static final String RCIJRC00001266 = "JRC00001266";

  static final String RCIJRC00001267 = "JRC00001267";

  static final String RCIJRC00001268 = "JRC00001268";

  static final String RCIJRC00001269 = "JRC00001269";

  static final String RCIJRC00001270 = "JRC00001270";

  static final String RCIJRC00001271 = "JRC00001271";

  static final String RCIJRC00001272 = "JRC00001272";

  static final String RCIJRC00001273 = "JRC00001273";

  static final String RCIJRC00001274 = "JRC00001274";

  static final String RCIJRC00001275 = "JRC00001275";

  static final String RCIJRC00001276 = "JRC00001276";

  static final String RCIJRC00001277 = "JRC00001277";

  static final String RCIJRC00001278 = "JRC00001278";

  static final String RCIJRC00001279 = "JRC00001279";

  static final String RCIJRC00001280 = "JRC00001280";

  static final String RCIJRC00001281 = "JRC00001281";

  static final String RCIJRC00001282 = "JRC00001282";

  static final String RCIJRC00001283 = "JRC00001283";

  static final String RCIJRC00001284 = "JRC00001284";

  static final String RCIJRC00001285 = "JRC00001285";

  static final String RCIJRC00001286 = "JRC00001286";

  static final String RCIJRC00001287 = "JRC00001287";

  static final String RCIJRC00001288 = "JRC00001288";

  static final String RCIJRC00001289 = "JRC00001289";

  static final String RCIJRC00001290 = "JRC00001290";

  static final String RCIJRC00001291 = "JRC00001291";

  static final String RCIJRC00001292 = "JRC00001292";

  static final String RCIJRC00001293 = "JRC00001293";

  static final String RCIJRC00001294 = "JRC00001294";

  static final String RCIJRC00001295 = "JRC00001295";

  static final String RCIJRC00001296 = "JRC00001296";

  static final String RCIJRC00001297 = "JRC00001297";

  static final String RCIJRC00001298 = "JRC00001298";

  static final String RCIJRC00001299 = "JRC00001299";

  static final String RCIJRC00001300 = "JRC00001300";

  static final String RCIJRC00001301 = "JRC00001301";

  static final String RCIJRC00001302 = "JRC00001302";

  static final String RCIJRC00001303 = "JRC00001303";

  static final String RCIJRC00001304 = "JRC00001304";

  static final String RCIJRC00001305 = "JRC00001305";

  static final String RCIJRC00001306 = "JRC00001306";

  static final String RCIJRC00001307 = "JRC00001307";

  static final String RCIJRC00001308 = "JRC00001308";

  static final String RCIJRC00001309 = "JRC00001309";

  static final String RCIJRC00001310 = "JRC00001310";

  static final String RCIJRC00001311 = "JRC00001311";

  static final String RCIJRC00001312 = "JRC00001312";

  static final String RCIJRC00001313 = "JRC00001313";

  static final String RCIJRC00001314 = "JRC00001314";

  static final String RCIJRC00001315 = "JRC00001315";

  static final String RCIJRC00001316 = "JRC00001316";

  static final String RCIJRC00001317 = "JRC00001317";

  static final String RCIJRC00001318 = "JRC00001318";

  static final String RCIJRC00001319 = "JRC00001319";

  static final String RCIJRC00001320 = "JRC00001320";

  static final String RCIJRC00001321 = "JRC00001321";

  static final String RCIJRC00001322 = "JRC00001322";

  static final String RCIJRC00001323 = "JRC00001323";

  static final String RCIJRC00001324 = "JRC00001324";

  static final String RCIJRC00001325 = "JRC00001325";

  static final String RCIJRC00001326 = "JRC00001326";

  static final String RCIJRC00001327 = "JRC00001327";

  static final String RCIJRC00001328 = "JRC00001328";

  static final String RCIJRC00001329 = "JRC00001329";

  static final String RCIJRC00001330 = "JRC00001330";

  static final String RCIJRC00001331 = "JRC00001331";

  static final String RCIJRC00001332 = "JRC00001332";

  static final String RCIJRC00001333 = "JRC00001333";

  static final String RCIJRC00001334 = "JRC00001334";

  static final String RCIJRC00001335 = "JRC00001335";

  static final String RCIJRC00001336 = "JRC00001336";

  static final String RCIJRC00001337 = "JRC00001337";

  static final String RCIJRC00001338 = "JRC00001338";

  static final String RCIJRC00001339 = "JRC00001339";

  static final String RCIJRC00001340 = "JRC00001340";

  static final String RCIJRC00001341 = "JRC00001341";

  static final String RCIJRC00001342 = "JRC00001342";

  static final String RCIJRC00001343 = "JRC00001343";

  static final String RCIJRC00001344 = "JRC00001344";

  static final String RCIJRC00001345 = "JRC00001345";

  static final String RCIJRC00001346 = "JRC00001346";

  static final String RCIJRC00001347 = "JRC00001347";

  static final String RCIJRC00001348 = "JRC00001348";

  static final String RCIJRC00001349 = "JRC00001349";

  static final String RCIJRC00001350 = "JRC00001350";

  static final String RCIJRC00001351 = "JRC00001351";

  static final String RCIJRC00001352 = "JRC00001352";

  static final String RCIJRC00001353 = "JRC00001353";

  static final String RCIJRC00001354 = "JRC00001354";

  static final String RCIJRC00001355 = "JRC00001355";

  static final String RCIJRC00001356 = "JRC00001356";

  static final String RCIJRC00001357 = "JRC00001357";

  static final String RCIJRC00001358 = "JRC00001358";

  static final String RCIJRC00001359 = "JRC00001359";

  static final String RCIJRC00001360 = "JRC00001360";

  static final String RCIJRC00001361 = "JRC00001361";

  static final String RCIJRC00001362 = "JRC00001362";

  static final String RCIJRC00001363 = "JRC00001363";

  static final String RCIJRC00001364 = "JRC00001364";

  static final String RCIJRC00001365 = "JRC00001365";

  static final String RCIJRC00001366 = "JRC00001366";

  static final String RCIJRC00001367 = "JRC00001367";

  static final String RCIJRC00001368 = "JRC00001368";

  static final String RCIJRC00001369 = "JRC00001369";

  static final String RCIJRC00001370 = "JRC00001370";

  static final String RCIJRC00001371 = "JRC00001371";

  static final String RCIJRC00001372 = "JRC00001372";

  static final String RCIJRC00001373 = "JRC00001373";

  static final String RCIJRC00001374 = "JRC00001374";

  static final String RCIJRC00001375 = "JRC00001375";

  static final String RCIJRC00001376 = "JRC00001376";

  static final String RCIJRC00001377 = "JRC00001377";

  static final String RCIJRC00001378 = "JRC00001378";

  static final String RCIJRC00001379 = "JRC00001379";

  static final String RCIJRC00001380 = "JRC00001380";

  static final String RCIJRC00001381 = "JRC00001381";

  static final String RCIJRC00001382 = "JRC00001382";

  static final String RCIJRC00001383 = "JRC00001383";

  static final String RCIJRC00001384 = "JRC00001384";

  static final String RCIJRC00001385 = "JRC00001385";

  static final String RCIJRC00001386 = "JRC00001386";

  static final String RCIJRC00001387 = "JRC00001387";

  static final String RCIJRC00001388 = "JRC00001388";

  static final String RCIJRC00001389 = "JRC00001389";

  static final String RCIJRC00001390 = "JRC00001390";

  static final String RCIJRC00001391 = "JRC00001391";

  static final String RCIJRC00001392 = "JRC00001392";

  static final String RCIJRC00001393 = "JRC00001393";

  static final String RCIJRC00001394 = "JRC00001394";

  static final String RCIJRC00001395 = "JRC00001395";

  static final String RCIJRC00001396 = "JRC00001396";

  static final String RCIJRC00001397 = "JRC00001397";

  static final String RCIJRC00001398 = "JRC00001398";

  static final String RCIJRC00001399 = "JRC00001399";

  static final String RCIJRC00001400 = "JRC00001400";

  static final String RCIJRC00001401 = "JRC00001401";

  static final String RCIJRC00001402 = "JRC00001402";

  static final String RCIJRC00001403 = "JRC00001403";

  static final String RCIJRC00001404 = "JRC00001404";

  static final String RCIJRC00001405 = "JRC00001405";

  static final String RCIJRC00001406 = "JRC00001406";

  static final String RCIJRC00001407 = "JRC00001407";

  static final String RCIJRC00001408 = "JRC00001408";

  static final String RCIJRC00001409 = "JRC00001409";

  static final String RCIJRC00001410 = "JRC00001410";

  static final String RCIJRC00001411 = "JRC00001411";

  static final String RCIJRC00001412 = "JRC00001412";

  static final String RCIJRC00001413 = "JRC00001413";

  static final String RCIJRC00001414 = "JRC00001414";

  static final String RCIJRC00001415 = "JRC00001415";

  static final String RCIJRC00001416 = "JRC00001416";

  static final String RCIJRC00001417 = "JRC00001417";

  static final String RCIJRC00001418 = "JRC00001418";

  static final String RCIJRC00001419 = "JRC00001419";

  static final String RCIJRC00001420 = "JRC00001420";

  static final String RCIJRC00001421 = "JRC00001421";

  static final String RCIJRC00001422 = "JRC00001422";

  static final String RCIJRC00001423 = "JRC00001423";

  static final String RCIJRC00001424 = "JRC00001424";

  static final String RCIJRC00001425 = "JRC00001425";

  static final String RCIJRC00001426 = "JRC00001426";

  static final String RCIJRC00001427 = "JRC00001427";

  static final String RCIJRC00001428 = "JRC00001428";

  static final String RCIJRC00001429 = "JRC00001429";

  static final String RCIJRC00001430 = "JRC00001430";

  static final String RCIJRC00001431 = "JRC00001431";

  static final String RCIJRC00001432 = "JRC00001432";

  static final String RCIJRC00001433 = "JRC00001433";

  static final String RCIJRC00001434 = "JRC00001434";

  static final String RCIJRC00001435 = "JRC00001435";

  static final String RCIJRC00001436 = "JRC00001436";

  static final String RCIJRC00001437 = "JRC00001437";

  static final String RCIJRC00001438 = "JRC00001438";

  static final String RCIJRC00001439 = "JRC00001439";

  static final String RCIJRC00001440 = "JRC00001440";

  static final String RCIJRC00001441 = "JRC00001441";

  static final String RCIJRC00001442 = "JRC00001442";

  static final String RCIJRC00001443 = "JRC00001443";

  static final String RCIJRC00001444 = "JRC00001444";

  static final String RCIJRC00001445 = "JRC00001445";

  static final String RCIJRC00001446 = "JRC00001446";

  static final String RCIJRC00001447 = "JRC00001447";

  static final String RCIJRC00001448 = "JRC00001448";

  static final String RCIJRC00001449 = "JRC00001449";

  static final String RCIJRC00001450 = "JRC00001450";

  static final String RCIJRC00001451 = "JRC00001451";

  static final String RCIJRC00001452 = "JRC00001452";

  static final String RCIJRC00001453 = "JRC00001453";

  static final String RCIJRC00001454 = "JRC00001454";

  static final String RCIJRC00001455 = "JRC00001455";

  static final String RCIJRC00001456 = "JRC00001456";

  static final String RCIJRC00001457 = "JRC00001457";

  static final String RCIJRC00001458 = "JRC00001458";

  static final String RCIJRC00001459 = "JRC00001459";

  static final String RCIJRC00001460 = "JRC00001460";

  static final String RCIJRC00001461 = "JRC00001461";

  static final String RCIJRC00001462 = "JRC00001462";

  static final String RCIJRC00001463 = "JRC00001463";

  static final String RCIJRC00001464 = "JRC00001464";

  static final String RCIJRC00001465 = "JRC00001465";

  static final String RCIJRC00001466 = "JRC00001466";

  static final String RCIJRC00001467 = "JRC00001467";

  static final String RCIJRC00001468 = "JRC00001468";

  static final String RCIJRC00001469 = "JRC00001469";

  static final String RCIJRC00001470 = "JRC00001470";

  static final String RCIJRC00001471 = "JRC00001471";

  static final String RCIJRC00001472 = "JRC00001472";

  static final String RCIJRC00001473 = "JRC00001473";

  static final String RCIJRC00001474 = "JRC00001474";

  static final String RCIJRC00001475 = "JRC00001475";

  static final String RCIJRC00001476 = "JRC00001476";

  static final String RCIJRC00001477 = "JRC00001477";

  static final String RCIJRC00001478 = "JRC00001478";

  static final String RCIJRC00001479 = "JRC00001479";

  static final String RCIJRC00001480 = "JRC00001480";

  static final String RCIJRC00001481 = "JRC00001481";

  static final String RCIJRC00001482 = "JRC00001482";

  static final String RCIJRC00001483 = "JRC00001483";

  static final String RCIJRC00001484 = "JRC00001484";

  static final String RCIJRC00001485 = "JRC00001485";

  static final String RCIJRC00001486 = "JRC00001486";

  static final String RCIJRC00001487 = "JRC00001487";

  static final String RCIJRC00001488 = "JRC00001488";

  static final String RCIJRC00001489 = "JRC00001489";

  static final String RCIJRC00001490 = "JRC00001490";

  static final String RCIJRC00001491 = "JRC00001491";

  static final String RCIJRC00001492 = "JRC00001492";

  static final String RCIJRC00001493 = "JRC00001493";

  static final String RCIJRC00001494 = "JRC00001494";

  static final String RCIJRC00001495 = "JRC00001495";

  static final String RCIJRC00001496 = "JRC00001496";

  static final String RCIJRC00001497 = "JRC00001497";

  static final String RCIJRC00001498 = "JRC00001498";

  static final String RCIJRC00001499 = "JRC00001499";

  static final String RCIJRC00001500 = "JRC00001500";

  static final String RCIJRC00001501 = "JRC00001501";

  static final String RCIJRC00001502 = "JRC00001502";

  static final String RCIJRC00001503 = "JRC00001503";

  static final String RCIJRC00001504 = "JRC00001504";

  static final String RCIJRC00001505 = "JRC00001505";

  static final String RCIJRC00001506 = "JRC00001506";

  static final String RCIJRC00001507 = "JRC00001507";

  static final String RCIJRC00001508 = "JRC00001508";

  static final String RCIJRC00001509 = "JRC00001509";

  static final String RCIJRC00001510 = "JRC00001510";

  static final String RCIJRC00001511 = "JRC00001511";

  static final String RCIJRC00001512 = "JRC00001512";

  static final String RCIJRC00001513 = "JRC00001513";

  static final String RCIJRC00001514 = "JRC00001514";

  static final String RCIJRC00001515 = "JRC00001515";

  static final String RCIJRC00001516 = "JRC00001516";

  static final String RCIJRC00001517 = "JRC00001517";

  static final String RCIJRC00001518 = "JRC00001518";

  static final String RCIJRC00001519 = "JRC00001519";

  static final String RCIJRC00001520 = "JRC00001520";

  static final String RCIJRC00001521 = "JRC00001521";

  static final String RCIJRC00001522 = "JRC00001522";

  static final String RCIJRC00001523 = "JRC00001523";

  static final String RCIJRC00001524 = "JRC00001524";

  static final String RCIJRC00001525 = "JRC00001525";

  static final String RCIJRC00001526 = "JRC00001526";

  static final String RCIJRC00001527 = "JRC00001527";

  static final String RCIJRC00001528 = "JRC00001528";

  static final String RCIJRC00001529 = "JRC00001529";

  static final String RCIJRC00001530 = "JRC00001530";

  static final String RCIJRC00001531 = "JRC00001531";

  static final String RCIJRC00001532 = "JRC00001532";

  static final String RCIJRC00001533 = "JRC00001533";

  static final String RCIJRC00001534 = "JRC00001534";

  static final String RCIJRC00001535 = "JRC00001535";

  static final String RCIJRC00001536 = "JRC00001536";

  static final String RCIJRC00001537 = "JRC00001537";

  static final String RCIJRC00001538 = "JRC00001538";

  static final String RCIJRC00001539 = "JRC00001539";

  static final String RCIJRC00001540 = "JRC00001540";

  static final String RCIJRC00001541 = "JRC00001541";

  static final String RCIJRC00001542 = "JRC00001542";

  static final String RCIJRC00001543 = "JRC00001543";

  static final String RCIJRC00001544 = "JRC00001544";

  static final String RCIJRC00001545 = "JRC00001545";

  static final String RCIJRC00001546 = "JRC00001546";

  static final String RCIJRC00001547 = "JRC00001547";

  static final String RCIJRC00001548 = "JRC00001548";

  static final String RCIJRC00001549 = "JRC00001549";

  static final String RCIJRC00001550 = "JRC00001550";

  static final String RCIJRC00001551 = "JRC00001551";

  static final String RCIJRC00001552 = "JRC00001552";

  static final String RCIJRC00001553 = "JRC00001553";

  static final String RCIJRC00001554 = "JRC00001554";

  static final String RCIJRC00001555 = "JRC00001555";

  static final String RCIJRC00001556 = "JRC00001556";

  static final String RCIJRC00001557 = "JRC00001557";

  static final String RCIJRC00001558 = "JRC00001558";

  static final String RCIJRC00001559 = "JRC00001559";

  static final String RCIJRC00001560 = "JRC00001560";

  static final String RCIJRC00001561 = "JRC00001561";

  static final String RCIJRC00001562 = "JRC00001562";

  static final String RCIJRC00001563 = "JRC00001563";

  static final String RCIJRC00001564 = "JRC00001564";

  static final String RCIJRC00001565 = "JRC00001565";

  static final String RCIJRC00001566 = "JRC00001566";

  static final String RCIJRC00001567 = "JRC00001567";

  static final String RCIJRC00001568 = "JRC00001568";

  static final String RCIJRC00001569 = "JRC00001569";

  static final String RCIJRC00001570 = "JRC00001570";

  static final String RCIJRC00001571 = "JRC00001571";

  static final String RCIJRC00001572 = "JRC00001572";

  static final String RCIJRC00001573 = "JRC00001573";

  static final String RCIJRC00001574 = "JRC00001574";

  static final String RCIJRC00001575 = "JRC00001575";

  static final String RCIJRC00001576 = "JRC00001576";

  static final String RCIJRC00001577 = "JRC00001577";

  static final String RCIJRC00001578 = "JRC00001578";

  static final String RCIJRC00001579 = "JRC00001579";

  static final String RCIJRC00001580 = "JRC00001580";

  static final String RCIJRC00001581 = "JRC00001581";

  static final String RCIJRC00001582 = "JRC00001582";

  static final String RCIJRC00001583 = "JRC00001583";

  static final String RCIJRC00001584 = "JRC00001584";

  static final String RCIJRC00001585 = "JRC00001585";

  static final String RCIJRC00001586 = "JRC00001586";

  static final String RCIJRC00001587 = "JRC00001587";

  static final String RCIJRC00001588 = "JRC00001588";

  static final String RCIJRC00001589 = "JRC00001589";

  static final String RCIJRC00001590 = "JRC00001590";

  static final String RCIJRC00001591 = "JRC00001591";

  static final String RCIJRC00001592 = "JRC00001592";

  static final String RCIJRC00001593 = "JRC00001593";

  static final String RCIJRC00001594 = "JRC00001594";

  static final String RCIJRC00001595 = "JRC00001595";

  static final String RCIJRC00001596 = "JRC00001596";

  static final String RCIJRC00001597 = "JRC00001597";

  static final String RCIJRC00001598 = "JRC00001598";

  static final String RCIJRC00001599 = "JRC00001599";

  static final String RCIJRC00001600 = "JRC00001600";

  static final String RCIJRC00001601 = "JRC00001601";

  static final String RCIJRC00001602 = "JRC00001602";

  static final String RCIJRC00001603 = "JRC00001603";

  static final String RCIJRC00001604 = "JRC00001604";

  static final String RCIJRC00001605 = "JRC00001605";

  static final String RCIJRC00001606 = "JRC00001606";

  static final String RCIJRC00001607 = "JRC00001607";

  static final String RCIJRC00001608 = "JRC00001608";

  static final String RCIJRC00001609 = "JRC00001609";

  static final String RCIJRC00001610 = "JRC00001610";

  static final String RCIJRC00001611 = "JRC00001611";

  static final String RCIJRC00001612 = "JRC00001612";

  static final String RCIJRC00001613 = "JRC00001613";

  static final String RCIJRC00001614 = "JRC00001614";

  static final String RCIJRC00001615 = "JRC00001615";

  static final String RCIJRC00001616 = "JRC00001616";

  static final String RCIJRC00001617 = "JRC00001617";

  static final String RCIJRC00001618 = "JRC00001618";

  static final String RCIJRC00001619 = "JRC00001619";

  static final String RCIJRC00001620 = "JRC00001620";

  static final String RCIJRC00001621 = "JRC00001621";

  static final String RCIJRC00001622 = "JRC00001622";

  static final String RCIJRC00001623 = "JRC00001623";

  static final String RCIJRC00001624 = "JRC00001624";

  static final String RCIJRC00001625 = "JRC00001625";

  static final String RCIJRC00001626 = "JRC00001626";

  static final String RCIJRC00001627 = "JRC00001627";

  static final String RCIJRC00001628 = "JRC00001628";

  static final String RCIJRC00001629 = "JRC00001629";

  static final String RCIJRC00001630 = "JRC00001630";

  static final String RCIJRC00001631 = "JRC00001631";

  static final String RCIJRC00001632 = "JRC00001632";

  static final String RCIJRC00001633 = "JRC00001633";

  static final String RCIJRC00001634 = "JRC00001634";

  static final String RCIJRC00001635 = "JRC00001635";

  static final String RCIJRC00001636 = "JRC00001636";

  static final String RCIJRC00001637 = "JRC00001637";

  static final String RCIJRC00001638 = "JRC00001638";

  static final String RCIJRC00001639 = "JRC00001639";

  static final String RCIJRC00001640 = "JRC00001640";

  static final String RCIJRC00001641 = "JRC00001641";

  static final String RCIJRC00001642 = "JRC00001642";

  static final String RCIJRC00001643 = "JRC00001643";

  static final String RCIJRC00001644 = "JRC00001644";

  static final String RCIJRC00001645 = "JRC00001645";

  static final String RCIJRC00001646 = "JRC00001646";
}
