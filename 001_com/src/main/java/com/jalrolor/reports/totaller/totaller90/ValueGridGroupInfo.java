package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.value.CrystalValue;

/**
 * ValueGridGroupInfo holds the level, index, texts and values of a grid group.
 */
public class ValueGridGroupInfo
{
    // the group level
    public int level = 0;

    // index for the group cell into the collection of cells
    public int index = 0;

    public String label = "";

    public String name = "";

    public String title = "";

    // values
    public CrystalValue firstValue = null;

    public CrystalValue secondValue = null;

    /**
     * The constructor overwrites every field, so the "" and null defaults never survive
     * construction. Unlike ValueGridGroup, there is no third value.
     */
    public ValueGridGroupInfo(int lev, int ind, String bl, String name, String title, CrystalValue fv, CrystalValue sv)
    {
        this.level       = lev;
        this.index       = ind;
        this.label       = bl;
        this.name        = name;
        this.title       = title;
        this.firstValue  = fv;
        this.secondValue = sv;
    }
}
