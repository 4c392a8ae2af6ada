package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/** Defines an object that stores the source field (name) to the target field (name) mapping.
 * The source field (name), for example, could be the database field name ToursBooked in the
 * database table dbo.company of database company.mdb. The target field (name), for example,
 * could be the database field name ToursBooked in the new database table ctd.company of
 * database newcompany.mdb. The table qualification information ie. dbo and ctd are automatically
 * determined by the database.
 * <br> <!-- header end -->
 */
public interface IFieldMappingInfo extends IClone
{
    // properties

    public String getReportName();

    /**
     * Sets the report name that getReportName returns. Unlike the source and target fields, no
     * rule is stated here for an empty or null name, so callers should not assume one is enforced.
     * The value travels with this mapping through clone, since the interface extends IClone. It
     * sits beside the source field, the target field and the target connection info, which
     * together say how one report field moves from its old table to the new one.
     */
    public void setReportName(String value);

    /**
     * Gets the qualified field name of the source table in a database. This property cannot be empty.
     */
    public String getSourceField();

    /**
     * Sets the qualified field name of the source table in a database. This property cannot be empty.
     */
    public void setSourceField(String value);

    /**
     * Gets the qualified field name of the target table in a database. If this property is empty,
     * the field name is assummed to be the same as the source field name.
     */
    public String getTargetField();

    /**
     * Sets the qualified field name of the target table in a database. If this property is empty,
     * the field name is assummed to be the same as the source field name.
     */
    public void setTargetField(String value);


    /**
     * This mutable object holds all the data required to define information about a
     * particular connection related to a database. All the connection related properties
     * and methods are grouped with in this object.
     *
     * @return IConnectionInfo strongly typed mutable object
     */
    public IConnectionInfo getTargetConnectionInfo();

    /**
     * This mutable object holds all the data required to define information about a
     * particular connection related to a database. All the connection related properties
     * and methods are grouped with in this object.
     */
    public void setTargetConnectionInfo(IConnectionInfo value);
}
