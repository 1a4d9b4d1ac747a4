/*
 * Builds two Node trees from a JSON object and reports which leaves are selected. The constructor
 * parses the "ds" and "jh" roots recursively and turns any JSON error into an
 * IllegalArgumentException. getSelectNode walks the ds tree and then the jh tree, joining the ids
 * of the selected leaves. Selection flags on inner nodes are ignored.
 */
package com.prinotix.zncp.tree;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * tree-point.json 解析成的知识点树，两个根：代数（ds）和几何（jh）。
 * 格式：{"ds":结点,"jh":结点}，结点为 {"id":"编号","text":"名称","children":[结点...]}。
 */
public class Tree {
	private Node dsroot;
	private Node jhroot;

	public Tree(String json) {
		try {
			JSONObject tree = new JSONObject(json);
			dsroot = parse(tree.getJSONObject("ds"));
			jhroot = parse(tree.getJSONObject("jh"));
		} catch (JSONException e) {
			throw new IllegalArgumentException("知识点格式错误：" + e.getMessage(), e);
		}
	}

	private Node parse(JSONObject json) throws JSONException {
		Node node = new Node();
		node.id = json.optString("id");
		// Only text is required. A missing id becomes "", and a missing children array leaves the
		// node as a leaf.
		node.text = json.getString("text");
		JSONArray children = json.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			node.children.add(parse(children.getJSONObject(i)));
		}
		return node;
	}

	public Node getDsroot() {
		return dsroot;
	}

	public Node getJhroot() {
		return jhroot;
	}

	/**
	 * 选中的知识点（叶子结点）的编号，以逗号分隔；一个也没选时为 ""。
	 */
	public String getSelectNode() {
		StringBuilder points = new StringBuilder();
		collect(dsroot, points);
		collect(jhroot, points);
		return points.toString();
	}

	private void collect(Node node, StringBuilder points) {
		if (node.getChildCount() > 0) {
			for (Node child : node.children) {
				collect(child, points);
			}
		} else if (node.isSelect()) {
			// A comma goes before every id except the first: selected leaves with ids a and b give
			// "a,b".
			points.append(points.length() > 0 ? "," : "").append(node.id);
		}
	}
}
