package net.selvotor;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a {@link GenericTree}: its data, its parent (null for the root) and its children in
 * the order they were added.
 */
public class GenericTreeNode<T> {
    private final T data;
    private final List<GenericTreeNode<T>> children = new ArrayList<>();
    private GenericTreeNode<T> parent;

    public GenericTreeNode(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public GenericTreeNode<T> getParent() {
        return parent;
    }

    public List<GenericTreeNode<T>> getChildren() {
        return children;
    }

    public void addChild(GenericTreeNode<T> child) {
        child.parent = this;
        children.add(child);
    }

    public void removeChildren() {
        for (GenericTreeNode<T> child : children) {
            child.parent = null;
        }
        children.clear();
    }
}
