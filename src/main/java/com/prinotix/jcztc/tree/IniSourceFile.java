/*
 * Builds a Node tree from script-like text whose calls look like header(id,pid,'title') or
 * header(id,pid,'title','link'). The constructor runs ini, which collects every matching call into
 * tempNList and takes the entry with pid -1 as root. iniLeafNode then attaches children
 * recursively by matching each entry's pid to its parent's name. Exceptions during parsing are
 * printed, and whatever root was built by then is kept.
 */
package com.prinotix.jcztc.tree;

import com.prinotix.jcztc.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniSourceFile {
	int lineNum = 1;
	Node root = new Node();// 节点头部
	List<TempNode> tempNList = new ArrayList<TempNode>();// 节点集合

	String treeContext;
	String lineHeader;

	public IniSourceFile(String treeContext, String lineHeader) {
		try {
			this.treeContext = treeContext;
			this.lineHeader = lineHeader;
			ini();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Node getRoot() {
		return root;
	}

	public void setRoot(Node root) {
		this.root = root;
	}

	public void ini() throws Exception {

		// lineHeader goes into the pattern unescaped, so its regex characters keep their meaning;
		// '.+' is greedy, so one call per line is expected.
		Pattern p = Pattern.compile(lineHeader + "\\(([-0-9]+,[-0-9]+,'.+')\\);");

		Matcher m = p.matcher(treeContext);

		while (m.find()) {
			String line = m.group(1);
			TempNode node = new TempNode();
			String[] strs = line.split(",");
			if (strs.length == 3) {
				node.id = strs[0];
				node.pid = strs[1];
				node.title = strs[2].replace("'", "");
			} else if (strs.length == 4) {
				node.id = strs[0];
				node.pid = strs[1];
				node.title = strs[2].replace("'", "");
				node.link = strs[3].replace("'", "");
			}
			// Each entry with pid -1 replaces root, so the last one wins; only the root gets
			// lineHeader.
			if (node.pid.equals("-1")) {
				root = new Node();
				root.setName(node.id);
				root.setTitle(node.title);
				root.setParentNode(null);
				root.setLink(node.link);
				root.setLineHeader(lineHeader);
			}
			node.index = tempNList.size();
			tempNList.add(node);
		}
		iniLeafNode(root);
	}

	/**
	 * Scans the whole list for each node, e.g. entries (1,-1), (2,1), (3,1) give root 1 with
	 * children 2 and 3 in list order.
	 */
	public void iniLeafNode(Node tn) {
		for (int i = 0; i < tempNList.size(); i++) {
			TempNode n = tempNList.get(i);
			if (n.pid.equals(tn.getName())) {
				Node node = new Node();
				node.setName(n.id);
				node.setParentNode(tn);
				node.setTitle(n.title);
				node.setLink(n.link);
				tn.getChilds().add(node);
				iniLeafNode(node);
			}
		}
	}

	class TempNode {
		public int index;
		public String id = null;
		public String pid = null;
		public String title = null;
		public String link = null;
	}
}
