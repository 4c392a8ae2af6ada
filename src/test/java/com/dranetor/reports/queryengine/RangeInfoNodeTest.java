/*
 * Exercises RangeInfoNode, the node used for range conditions. It covers cloning an AND node,
 * copying a field range that has no field yet, and collecting the fields a range refers to. Two
 * helpers build FieldInfo values by name and blank nodes of type fieldRange. Every node shares the
 * test's Session.
 */
package com.dranetor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dranetor.reports.common.value.NumberValue;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;

class RangeInfoNodeTest
{
    private static FieldInfo info(String name)
    {
        FieldInfo fi = new FieldInfo();
        fi.m_Name = name;
        return fi;
    }

    /**
     * A fresh node typed as fieldRange, with no field, operator or value set yet.
     */
    private static RangeInfoNode fieldRange(Session s) throws Exception
    {
        RangeInfoNode node = new RangeInfoNode(s);
        node.setNodeType(RangeNodeType.fieldRange);
        return node;
    }

    @Test
    void aClonedAndNodeKeepsItsChildOnceInBothLists() throws Exception
    {
        Session s = new Session();
        RangeInfoNode and = new RangeInfoNode(s);
        and.setNodeType(RangeNodeType.and);
        // The child goes in through getChildren. That same child should also appear once in the
        // underlying JDB node's own child list.
        and.getChildren().add(fieldRange(s));

        RangeInfoNode clone = (RangeInfoNode) and.clone();

        // After cloning, the wrapper list and getJdbNode().getChildNodes() each hold exactly one
        // child, not two.
        assertEquals(1, clone.getChildren().size());
        assertEquals(1, clone.getJdbNode().getChildNodes().size());
    }

    @Test
    void aFieldRangeWithoutAFieldCanBeCopied() throws Exception
    {
        Session s = new Session();
        RangeInfoNode node = fieldRange(s);
        node.setOperator(RangeOperator.equal);
        // The node has an operator and the value 5 but no field at all.
        node.setValue(NumberValue.fromLong(5));

        // copy must accept a node whose field is null. The copy keeps that null field and carries
        // over the equal operator.
        IRangeInfoNode copy = RangeInfoNode.copy(node);

        assertNull(copy.getField());
        assertEquals(RangeOperator.equal, copy.getOperator());
    }

    @Test
    void aParameterAsSecondFieldIsLeftOutWhenParametersAreNotAsked() throws Exception
    {
        Session s = new Session();
        Table t = new Table(s, (Connection) null);
        t.setAliasValue("T");
        DatabaseField id = new DatabaseField(s, t, info("Id"));
        RangeInfoNode node = fieldRange(s);
        node.setField(id);
        // The second field is a Parameter rather than a database field.
        node.setSecondField(new Parameter(s, info("Limit")));

        List<IField> fields = new ArrayList<IField>();
        // With the flag false, parameters are not gathered. Only the DatabaseField Id is added to
        // the list.
        RangeInfoNode.collectFields(node, fields, false);

        assertEquals(Arrays.<IField>asList(id), fields);
    }
}
