package jpaul.DataStructs;

import java.util.HashMap;

/**
 * Stand-in for jpaul's UnionFind (not served by any registry): a union-find over elements
 * compared with equals/hashCode, with union by rank and path compression. Only the members the
 * components filters call.
 */
public class UnionFind<E> {

	private final HashMap<E, E> parent = new HashMap<E, E>();
	private final HashMap<E, Integer> rank = new HashMap<E, Integer>();

	/**
	 * Joins the sets of a and b and returns the representative of the joined set.
	 */
	public E union(E a, E b) {
		E ra = find(a);
		E rb = find(b);
		if (ra.equals(rb)) {
			return ra;
		}
		int rankA = rank.containsKey(ra) ? rank.get(ra) : 0;
		int rankB = rank.containsKey(rb) ? rank.get(rb) : 0;
		if (rankA < rankB) {
			parent.put(ra, rb);
			return rb;
		}
		parent.put(rb, ra);
		if (rankA == rankB) {
			rank.put(ra, rankA + 1);
		}
		return ra;
	}

	/**
	 * Returns the representative of e's set; an element never joined is its own.
	 */
	public E find(E e) {
		E root = e;
		E up = parent.get(root);
		while (up != null) {
			root = up;
			up = parent.get(root);
		}
		// Point every element on the path straight at the root.
		while (!e.equals(root)) {
			E next = parent.get(e);
			parent.put(e, root);
			e = next;
		}
		return root;
	}
}
