/*
 * Gathers SetProvider sources and waits until the first get() before calling them. Until then,
 * addSource only queues the providers. The first get() creates resolvedSet, and flushPending adds
 * each queued provider's result to it as one element and then drops the queue. After that,
 * addSource calls each new provider at once. get() returns a read-only view, so later additions
 * show through it.
 */
package app.collect;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import provider.SetProvider;

class LazySetMerger
implements SetProvider
{
	private volatile Set resolvedSet;
	private volatile Set pendingSets;

	static LazySetMerger fromCollection(Collection c) {
		return new LazySetMerger(c);
	}


	LazySetMerger(Collection initialSets) {
		this.resolvedSet = null;
		this.pendingSets = Collections.newSetFromMap(new ConcurrentHashMap());

		this.pendingSets.addAll(initialSets);
	}


	private synchronized void flushPending() {
		for (SetProvider s : (Set<SetProvider>) this.pendingSets) {
			this.resolvedSet.add(s.get());
		}
		this.pendingSets = null;
	}


	/**
	 * Add a SetProvider to the merger.
	 *
	 * NOTE: No check is made for duplicates.
	 */
	synchronized void addSource(SetProvider s) {
		if (this.resolvedSet == null) {
			this.pendingSets.add(s);
		} else {
			this.resolvedSet.add(s.get());
		}
	}


	@Override
	public Set get() {
		// pendingSets is dropped only once flushPending has filled resolvedSet
		if (this.pendingSets != null) {
			synchronized (this) {
				// Checked again under the lock so that only the first caller builds and fills
				// resolvedSet.
				if (this.resolvedSet == null) { // double-checked locking
					this.resolvedSet = Collections.newSetFromMap(
							new ConcurrentHashMap());
					this.flushPending();
				}
			}
		}
		return Collections.unmodifiableSet(this.resolvedSet);
	}
}
