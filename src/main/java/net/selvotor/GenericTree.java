package net.selvotor;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of {@link GenericTreeNode}s that flattens into a list in pre- or post-order.
 */
public class GenericTree<T> {
    private GenericTreeNode<T> root;

    public GenericTreeNode<T> getRoot() {
        return root;
    }

    public void setRoot(GenericTreeNode<T> root) {
        this.root = root;
    }

    /** Every node, each before (PRE_ORDER) or after (POST_ORDER) its children; empty without a root. */
    public List<GenericTreeNode<T>> build(GenericTreeTraversalOrderEnum order) {
        List<GenericTreeNode<T>> nodes = new ArrayList<>();
        if (root != null) {
            collect(root, order, nodes);
        }
        return nodes;
    }

    /** The first node, in pre-order, whose data equals the given data; null when none does. */
    public GenericTreeNode<T> find(T data) {
        for (GenericTreeNode<T> node : build(GenericTreeTraversalOrderEnum.PRE_ORDER)) {
            if (data == null ? node.getData() == null : data.equals(node.getData())) {
                return node;
            }
        }
        return null;
    }

    private void collect(GenericTreeNode<T> node, GenericTreeTraversalOrderEnum order, List<GenericTreeNode<T>> nodes) {
        if (order == GenericTreeTraversalOrderEnum.PRE_ORDER) {
            nodes.add(node);
        }
        for (GenericTreeNode<T> child : node.getChildren()) {
            collect(child, order, nodes);
        }
        if (order == GenericTreeTraversalOrderEnum.POST_ORDER) {
            nodes.add(node);
        }
    }
}
