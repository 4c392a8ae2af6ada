package com.dranetor.reports.formatter.formatter.modeldump;

import com.dranetor.reports.common.ObjectPool;
import com.priterio.sdk.enums.AlignmentType;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formatter.formatter.grid.Bounds;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;

import java.util.ArrayList;

/**
 * Description of a laid-out report object: its source info, bounds, colour and alignment.
 * Pooled through the {@code Factory}, with reset logic for safe reuse across layout passes.
 */
public class LayoutItem {
    /** Backing info reference for the layout item. */
    public IFCMObjectInfo info;
    /** Text element represented by this item, if any. */
    public IFCMTextElement textElement;
    /** Text line represented by this item, if any. */
    public IFCMTextLine textLine;

    // ---- Content ----

    /** Field object details when the item represents a field. */
    public IFCMFieldObject fieldObject;
    /** Graphic object details for image/graphic items. */
    public IFCMGraphicObject graphicObject;

    // ---- Layout/state ----

    /** Positional bounds within the grid coordinate system. */
    public Bounds bounds;
    /** Background colour for the cell. */
    public ColourValue backColour;
    /** Whether emission is suppressed for this item. */
    public boolean suppressed;
    /** Horizontal alignment applied during painting. */
    public AlignmentType alignment;

    // ---- Child/sub-layout ----

    /** Further entries attached to this item; empty after a reset. */
    public ArrayList items;

    public LayoutItem() {
        this.reset();
    }

    /** Clears layout/content state so the instance can be reused. */
    public void reset() {
        this.info = null;
        this.textElement = null;
        this.textLine = null;
        this.fieldObject = null;
        this.graphicObject = null;
        // A fresh Bounds and list are allocated on every reset, so a recycled item never shares
        // them with its previous use.
        this.bounds = new Bounds();
        this.backColour = ColourValue.NONE;
        this.suppressed = false;
        this.alignment = AlignmentType.defaultAligned;
        this.items = new ArrayList();
    }

    // ---- Factory ----

    static class Factory extends ObjectPool {
        /**
         * Pool creation and recycling both go through reset(), so acquired items always start with
         * NONE colour, DEFAULT alignment and not suppressed.
         */
        protected Object create() {
            return new LayoutItem();
        }

        protected void recycle(Object item) {
            ((LayoutItem)item).reset();
        }
    }
}
