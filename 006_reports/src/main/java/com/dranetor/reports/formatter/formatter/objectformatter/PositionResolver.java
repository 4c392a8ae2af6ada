/*
 * Computes an object's location in a formatted section. It remembers the most recent anchorable
 * formatted object and places later objects after that anchor's formatted position and width. The
 * y position always comes from the definition.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ConnectionTarget;

public class PositionResolver
{
    private final FormatSection context;
    private FormattedObject anchor = null;

    public PositionResolver(FormatSection section) {
        this.context = section;
    }

    /**
     * Non-anchorable objects leave the current anchor in place, so the last anchorable one wins.
     */
    protected void updateAnchor(FormattedObject fobj) {
        if (fobj.isAnchorable()) {
            anchor = fobj;
        }
    }

    protected TwipPoint computeLocation(ConnectionTarget target) {
        if (anchor == null) {
            // Before any anchor is recorded, the definition's container position is used
            // unchanged.
            return target.getContainerPosition();
        } else {

            ConnectionTarget anchorTarget = (ConnectionTarget)anchor.getReportObject();

            CrystalAssert.assertTrue(target.getContainerPosition().x >= anchorTarget.getContainerPosition().x);

            // Example: a target at x 3000 and an anchor at 1000 with positionX 1500 give 500; an
            // anchor formatted at 1200 with width 1800 then puts the target at 3500.
            int xOffsetWithinPreceding = target.getContainerPosition().x - anchorTarget.getContainerPosition().x - anchorTarget.getPositionX();

            // place the object after the formatted anchor, keeping its gap from the definition
            int xPosition = context.getPosition(anchor).x + anchor.getWidth() + xOffsetWithinPreceding;


            TwipPoint position = new TwipPoint(xPosition, target.getContainerPosition().y);

            return position;
        }
    }
}
