/*
 * String-keyed tree storing values at path positions, where each child key is one path segment.
 * find and put walk the tree by calling next() on the given IPath, so they consume its cursor and
 * work from wherever that cursor currently stands. put creates missing nodes on the way, giving
 * each new node a clone of the segments consumed so far as its path. The static walkers visit
 * children level by level under each parent.
 */
package com.dc.angry.base.arch.node;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;

import java.util.HashMap;
import java.util.Map;

public class TreeNode<T> {
    public T value;
    public Map<String, TreeNode<T>> children;

    public final TreeNode<T> parent;
    private final IPath path;

    public TreeNode(TreeNode<T> parent, IPath path) {
        this.children = new HashMap<>();
        this.parent = parent;
        this.path = path;
    }

    // the new node's parent is always this node; the first argument is ignored
    private Func2<TreeNode<T>, TreeNode<T>, IPath> getCreateAction() {
        TreeNode<T> node = this;
        return (caller, path) -> new TreeNode<>(node, path.myClone());
    }

    /**
     * An exhausted path returns this node; an unknown segment returns null.
     */
    public TreeNode<T> find(IPath path) {
        if (!path.hasNext())
            return this;
        String key = path.next();

        if (!this.children.containsKey(key))
            return null;
        else
            return this.children.get(key).find(path);
    }

    public TreeNode<T> find(IPath path, Func1<Boolean, T> check) {
        // The check runs once, on this node's value, before any segment is consumed. Deeper nodes
        // are reached through find(IPath) without it.
        if (!check.call(this.value))
            return null;

        if (!path.hasNext())
            return this;

        String key = path.next();

        if (!this.children.containsKey(key))
            return null;
        else
            return this.children.get(key).find(path);
    }

    /**
     * Writing to an existing path overwrites its value. For example, root.put(a/b, v) creates node
     * a with path [a], then node b with path [a, b], and sets v on b.
     */
    public void put(IPath path, T value) {
        if (!path.hasNext()) {
            this.value = value;
            return;
        }

        String key = path.next();

        if (!this.children.containsKey(key)) {
            // leftOfCursor is taken after next(), so the new node's path includes its own key.
            TreeNode<T> node = this.getCreateAction().call(this, path.leftOfCursor());
            this.children.put(key, node);
            node.put(path, value);
            return;
        } else
            this.children.get(key).put(path, value);
    }

    /**
     * Visits all non-null child values of enter, then recurses into each child in turn. With root
     * children a and b and a grandchild a1, the order is a and b first, then a1. The value of
     * enter itself is never visited, and sibling order follows HashMap iteration.
     */
    public static <T> void doBreadthFirst(TreeNode<T> enter, Action1<T> action) {

        for (TreeNode<T> child : enter.children.values())
            if (child.value != null)
                action.call(child.value);

        for (TreeNode<T> child : enter.children.values())
            doBreadthFirst(child, action);

    }

    /**
     * Evaluates condition on every child before descending, then recurses only into children for
     * which it returned true. toGo is keyed by node identity.
     */
    public static <T> void doBreadthFirstWhile(TreeNode<T> enter, Func1<Boolean, TreeNode<T>> condition) {

        Map<TreeNode<T>, Boolean> toGo = new HashMap<>();

        for (TreeNode<T> child : enter.children.values())
            toGo.put(child, condition.call(child));

        for (TreeNode<T> child : enter.children.values()) {
            if (toGo.get(child))
                doBreadthFirstWhile(child, condition);
        }

    }

    /**
     * For the root this is whatever path was passed to its constructor.
     */
    public IPath getPath() {
        return path;
    }
}
