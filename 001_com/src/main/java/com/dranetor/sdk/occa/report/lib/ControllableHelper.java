package com.dranetor.sdk.occa.report.lib;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Controllable object helpers.
 *
 */
public final class ControllableHelper
{
    /** This is a static class.  The private constructor prevents someone
     * from creating an instance of it. */
    private ControllableHelper()
    {
        // Assertions are needed for this to fire; otherwise construction would silently succeed,
        // but the constructor is private.
        assert false;
    }

    private interface IParallelMemberVisitor
    {
        <T extends IClone> T visit(T object1, boolean isControlled, IClone object2);
    }

    /**
     * Iterate over two trees of objects. The trees should be assumed to have the same structure.
     * The visitor returns the modified <var>object1</var>.
     */
    private static void enumerateMembersInParallel(IControllable object, IControllable otherObject, final IParallelMemberVisitor parallelVisitor)
    {
        // In order to iterate over two trees that have the same structure, we don't have an iterator
        // that can handle this for all cases.  The solution is to put the other tree into a list
        // so that we can quickly access any entry.  This makes use of the fact the IMemberVisitor.visit()
        // returns the value that should be stored in the tree.

        final ArrayList<IClone> otherMembers = new ArrayList<IClone>();
        // The other tree is flattened in visit order so the second walk can pair members by
        // position; both trees must yield the same number of members in the same order or get(i)
        // fails.
        otherObject.enumerateMembers(new IMemberVisitor(){
            public <T extends IClone> T visit(T member, boolean isOwner) {
                otherMembers.add(member);
                return member;
            }
        });

        object.enumerateMembers(new IMemberVisitor(){
            private int i = 0;
            public <T extends IClone> T visit(T member, boolean isOwner) {
                // The value returned from the visitor is what enumerateMembers stores back into
                // the tree, so this is where references get swapped.
                T result = parallelVisitor.visit(member, isOwner, otherMembers.get(i));
                ++i;
                return result;
            }});
    }


    /**
     * Copy the old references that the referenceMap says should be copied from the oldObject, to the corresponding references in
     * the newObject.
     *
     * If a reference found in oldObject isn't in the reference map, the reference in newObject is replaced by the reference in
     * oldObject.
     */
    private static void copyReferences(Object srcObject, Object destObject, final IdentityHashMap<IClone, IClone> referenceMap)
    {
        if (srcObject instanceof IControllable)
        {
            assert (srcObject.getClass() == destObject.getClass())
                : "oldObject and newObject must have the same type";
            IControllable oldControllable = (IControllable)srcObject;
            IControllable newControllable = (IControllable)destObject;

            enumerateMembersInParallel(newControllable, oldControllable, new IParallelMemberVisitor() {
                public <T extends IClone> T visit(T member, boolean isOwner, IClone otherMember) {
                    // Owned members are walked recursively and kept; only non-owned members are
                    // replaced by references.
                    if (isOwner)
                    {
                        copyReferences(otherMember, member, referenceMap);
                        return member;
                    }

                    // A reference into the source tree is redirected to its counterpart in the
                    // destination tree; references outside the map are restored to the source's
                    // original object.
                    IClone replacementReference = referenceMap.containsKey(otherMember) ? referenceMap.get(otherMember) : otherMember;
                    return (T) replacementReference;
                }});
        }
    }

    /**
     * Extracts a reference mapping by iterating over two trees that have the same structure; one being the destination tree that we are
     * copying to and the other the source tree that we are copying from.
     */
    private static void extractReferenceMapping(IClone srcObject, IClone destObject, final IdentityHashMap<IClone, IClone> referenceMap)
    {
        if (srcObject instanceof IControllable)
        {
            assert (srcObject.getClass() == destObject.getClass())
                : "oldObject and newObject must have the same type";
            // Mapping is identity-based, so each source node maps to the destination node at the
            // same position.
            referenceMap.put(srcObject, destObject);
            IControllable srcControllable = (IControllable)srcObject;
            IControllable destControllable = (IControllable)destObject;

            enumerateMembersInParallel(destControllable, srcControllable, new IParallelMemberVisitor()
                {
                    public <T extends IClone> T visit(T member, boolean isOwner, IClone otherMember)
                    {
                        if (isOwner)
                        {
                            // Owned members are mapped recursively so that their references are preserved.
                            extractReferenceMapping(otherMember, member, referenceMap);
                        }
                        return member;
                    }
                });
        }
    }


    /**
     * Copy the contents of srcObject onto destObject, and preserve the references of destObject.
     * @param srcObject the object to copy
     * @param destObject the object to copy to.
     * @param referenceMap will start the search for referenced classes. (It's ok to pass in null).
     */
    public static void copyToPreservingReferences(IClone srcObject, IClone destObject, IdentityHashMap<IClone, IClone> referenceMap)
    {
        // First pass -- do a default, non-preserving copy operation.
        srcObject.copyTo(destObject, true);

        // Second pass -- copy the old references that the referenceMap says should be copied.
        if (referenceMap == null)
        {
            // A null map starts empty, so only references found within these two trees are
            // redirected.
            referenceMap = new IdentityHashMap<IClone, IClone>();
        }
        // The mapping must be complete before references are copied, because a reference may point
        // to a node visited later.
        extractReferenceMapping(srcObject, destObject, referenceMap);
        copyReferences(srcObject, destObject, referenceMap);
    }


    /**
     * Retrieves the controller from the controllable object.
     * @param o an IClone or IControllable object
     * @return the controller
     */
    public static IControllerInterface getController(Object o)
    {
        if (o instanceof IControllable)
        {
            IControllable controllable = (IControllable)o;
            // An IControllable must have a mixin; a null mixin here would throw.
            return controllable.getControllableMixin().getControllerInterface();
        }
        else
        {
            return null;
        }
    }


    /**
     * Check to see if the object has an enabled controller.
     * @param o an IClone or IControllable object.
     * @return true if the object has a controller that is enabled.
     */
    public static boolean hasEnabledController(Object o)
    {
        if (o instanceof IControllable)
        {
            IControllerInterface controller = getController(o);
            if (controller != null && controller.isEnabled())
                return true;
        }
        return false;
    }
}
