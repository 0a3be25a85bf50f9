// Stand-in for the host platform (kd.bos): a node of a tree control.
package kd.bos.entity.tree;

import java.util.List;

public class TreeNode {
    private final String parentid;

    private final String id;

    private final String text;

    private final boolean isOpened;

    private List<TreeNode> children;

    public TreeNode(String parentid, String id, String text, boolean isOpened) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
        this.isOpened = isOpened;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public String getParentid() {
        return parentid;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
