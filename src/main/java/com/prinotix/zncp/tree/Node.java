/*
 * Mutable node of the knowledge-point tree, holding an id, display text, a selection flag and its
 * children. Tree fills the package-private fields while parsing, and other code reads them through
 * the getters and changes the selection.
 */
package com.prinotix.zncp.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点树的一个结点：名称、编号（叶子结点即知识点，编号随试卷请求发给服务器）、是否选中，及其子结点。
 */
public class Node {
	String id = "";
	String text = "";
	private boolean select;
	List<Node> children = new ArrayList<Node>();

	public Node() {
	}

	public int getChildCount() {
		return children.size();
	}

	public Node getChildNode(int index) {
		return children.get(index);
	}

	public String getText() {
		return text;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
