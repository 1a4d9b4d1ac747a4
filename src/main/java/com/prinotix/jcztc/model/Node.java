package com.prinotix.jcztc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a book's table of contents or bookmark tree, as IniSourceFile reads it from the
 * "add(id,pid,'title','link');" lines: name is the id, link is set on leaves only.
 */
public class Node {
	private String name;
	private String title;
	private String link;
	private String lineHeader;
	private Node parentNode;
	private List<Node> childs = new ArrayList<Node>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLineHeader(String lineHeader) {
		this.lineHeader = lineHeader;
	}

	public Node getParentNode() {
		return parentNode;
	}

	public void setParentNode(Node parentNode) {
		this.parentNode = parentNode;
	}

	public List<Node> getChilds() {
		return childs;
	}

	public int getChildCount() {
		return childs.size();
	}

	public Node getChildByIndex(int index) {
		return childs.get(index);
	}

	public boolean isLeaf() {
		return childs.isEmpty();
	}

	/**
	 * The titles from the root down to this node, e.g. "七年级上册 > 第一章 有理数".
	 */
	public String getNodePath() {
		return parentNode == null ? title : parentNode.getNodePath() + " > " + title;
	}
}
