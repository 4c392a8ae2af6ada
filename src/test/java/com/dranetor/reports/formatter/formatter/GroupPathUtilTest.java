/*
 * Tests GroupPathUtil's conversion between backslash-separated group names and index-based
 * GroupPath values over a small group tree. fetchContext builds the tree from Node objects,
 * records each node in the nodes map by its path and returns a proxy fetch context whose
 * getContextNode looks a path up there. contextNode wraps a Node in a report context node proxy
 * that answers child, parent, group value and group path queries and throws for any other call.
 */
package com.dranetor.reports.formatter.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.IFetchContextNode;
import com.dranetor.reports.dataengine.IReportContextNode;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class GroupPathUtilTest {

    /** A group tree node of the test: its name, parent, children and group path. */
    private static final class Node {
        final String name;
        final Node parent;
        final GroupPath path;
        final List<Node> children = new ArrayList<>();

        Node(String name, Node parent, GroupPath path) {
            this.name = name;
            this.parent = parent;
            this.path = path;
        }

        /**
         * A child's path index is its position among its siblings, so East is 0 and West 1 under
         * the root.
         */
        Node add(String childName) {
            Node child = new Node(childName, this, path.getChildGroupPath(children.size()));
            children.add(child);
            return child;
        }
    }

    private final Map<GroupPath, Node> nodes = new HashMap<>();

    private IReportContextNode contextNode(Node node) {
        if (node == null) {
            return null;
        }
        // A new proxy is made on each call and equality is by proxy identity, so two wrappers of
        // one node are not equal.
        return (IReportContextNode) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IReportContextNode.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getChildCount": return node.children.size();
                    case "getChild": return contextNode(node.children.get((Integer) args[0]));
                    // The root has no name, so its group value is null.
                    case "getGroupValue": return node.name == null ? null : StringValue.fromString(node.name);
                    case "getParent": return contextNode(node.parent);
                    case "getGroupPath": return node.path;
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
    }

    private IFetchContextNode fetchContext() {
        Node root = new Node(null, null, GroupPath.ROOT_GROUP_PATH);
        Node east = root.add("East");
        Node west = root.add("West");
        east.add("Carl");
        west.add("Bob");
        west.add("Ann");
        // Registers the root, East and West and, through the inner loop, Carl, Bob and Ann; East
        // and West are put twice under the same key.
        for (Node n : Arrays.asList(root, east, west)) {
            nodes.put(n.path, n);
            for (Node c : n.children) {
                nodes.put(c.path, c);
            }
        }
        return (IFetchContextNode) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IFetchContextNode.class}, (proxy, method, args) -> {
                if (method.getName().equals("getContextNode")) {
                    return contextNode(nodes.get((GroupPath) args[0]));
                }
                throw new UnsupportedOperationException(method.getName());
            });
    }

    @Test
    void namedPathResolvesToIndexesAndBack() {
        IFetchContextNode fetch = fetchContext();
        // West is child 1 of the root and Ann is child 1 of West, giving {1, 1}.
        GroupPath path = GroupPathUtil.getGroupPath(GroupPathUtil.parseGroupPath("West\\Ann"), fetch);
        assertEquals(new GroupPath(new int[] {1, 1}), path);
        assertEquals(Arrays.asList("West", "Ann"), GroupPathUtil.getXGroupPath(path, fetch).getGroupNames());
    }

    @Test
    void unknownNameKeepsTheResolvedPrefixAndUnknownTopGivesRoot() {
        IFetchContextNode fetch = fetchContext();
        // Leading and trailing separators are skipped, and Zed is not under West, so the path
        // stops at West, {1}; an unknown top name leaves the root path.
        assertEquals(new GroupPath(new int[] {1}),
            GroupPathUtil.getGroupPath(GroupPathUtil.parseGroupPath("\\West\\Zed\\"), fetch));
        assertEquals(GroupPath.ROOT_GROUP_PATH,
            GroupPathUtil.getGroupPath(GroupPathUtil.parseGroupPath("North"), fetch));
        // A name made only of separators parses to null.
        assertNull(GroupPathUtil.parseGroupPath("\\\\"));
    }
}
