/*
 * Builds a data definition with two groups, conditioned on first and second. It checks which
 * fields GroupLevelFieldFilter accepts for a given group path or explicit level. A path of length
 * 0 accepts group 0's field, length 1 accepts group 1's field, and length 2 accepts a field no
 * group uses. Level -1 with no path accepts every field, and a given path takes precedence over
 * the level.
 */
package com.jalrolor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrolor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.DataDefinition;
import com.jalrolor.sdk.occa.report.data.Group;
import com.jalrolor.sdk.occa.report.data.GroupPath;
import com.jalrolor.sdk.occa.report.data.Groups;
import org.junit.jupiter.api.Test;

class GroupLevelFieldFilterTest {

    /**
     * Three separate fields: one for each group's condition and one that no group uses.
     */
    private final DBField first = new DBField();
    private final DBField second = new DBField();
    private final DBField ungrouped = new DBField();

    private DataDefinition twoGroups() {
        Group g1 = new Group();
        g1.setConditionField(first);
        Group g2 = new Group();
        g2.setConditionField(second);
        Groups groups = new Groups();
        groups.add(g1);
        groups.add(g2);
        DataDefinition dd = new DataDefinition();
        dd.setGroups(groups);
        return dd;
    }

    /**
     * Every entry is 0, so the tests vary only the path's length.
     */
    private static GroupPath pathOfSize(int n) {
        GroupPath path = new GroupPath();
        for (int i = 0; i < n; i++) {
            path.add(Integer.valueOf(0));
        }
        return path;
    }

    @Test
    void selectsConditionFieldsByGroupLevel() {
        DataDefinition dd = twoGroups();

        GroupLevelFieldFilter top = new GroupLevelFieldFilter(dd, pathOfSize(0));
        assertTrue(top.accept(first));
        // At the top level only group 0's condition field passes, not the field of the group below
        // it.
        assertFalse(top.accept(second));
        assertFalse(top.accept(ungrouped));

        GroupLevelFieldFilter level1 = new GroupLevelFieldFilter(dd, pathOfSize(1));
        assertFalse(level1.accept(first));
        assertTrue(level1.accept(second));

        // A field no group is conditioned on is pushed below the last group.
        GroupLevelFieldFilter level2 = new GroupLevelFieldFilter(dd, pathOfSize(2));
        assertTrue(level2.accept(ungrouped));
        // At the level past the last group, a grouped field is rejected even though an ungrouped
        // one passes.
        assertFalse(level2.accept(second));
    }

    @Test
    void pathOverridesExplicitLevelAndMinusOneAcceptsAll() {
        DataDefinition dd = twoGroups();
        // With no path, level -1 accepts both grouped and ungrouped fields.
        GroupLevelFieldFilter all = new GroupLevelFieldFilter(dd, null, -1);
        assertTrue(all.accept(first));
        assertTrue(all.accept(ungrouped));

        // The length-1 path wins over -1, giving the same answers as level1 above.
        GroupLevelFieldFilter overridden = new GroupLevelFieldFilter(dd, pathOfSize(1), -1);
        assertFalse(overridden.accept(first));
        assertTrue(overridden.accept(second));
    }
}
